/*
 * Two-element tuple over ObjectTuple's array, with slot 0 holding the first value and slot 1 the
 * second; accessors stay protected for subclasses to expose.
 */
package com.lantarex.android.tuple.base;

public abstract class AbstractPair<A, B> extends ObjectTuple
{
	public AbstractPair(A first, B second)
	{
		super(2);
		setFirst(first);
		setSecond(second);
	}

	protected void setFirst(A first)
	{
		setAt(0, first);
	}

	protected void setSecond(B second)
	{
		setAt(1, second);
	}

	protected A getFirst()
	{
		return this.<A>getAt(0);
	}

	protected B getSecond()
	{
		return this.<B>getAt(1);
	}
}
