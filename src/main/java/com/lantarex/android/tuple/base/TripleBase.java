package com.lantarex.android.tuple.base;

public abstract class TripleBase<A, B, C> extends ObjectTuple
{
	public TripleBase(A first, B second, C third)
	{
		super(3);
		setFirst(first);
		setSecond(second);
		setThird(third);
	}

	protected void setFirst(A first)
	{
		setAt(0, first);
	}

	protected void setSecond(B second)
	{
		setAt(1, second);
	}

	protected void setThird(C third)
	{
		setAt(2, third);
	}

	protected A getFirst()
	{
		return this.<A>getAt(0);
	}

	protected B getSecond()
	{
		return this.<B>getAt(1);
	}

	protected C getThird()
	{
		return this.<C>getAt(2);
	}
}
