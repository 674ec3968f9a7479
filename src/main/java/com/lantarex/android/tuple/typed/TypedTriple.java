/*
 * Three-slot tuple whose getters are overridden only to declare them public with element types A
 * to C; storage and setters come from TripleBase.
 */
package com.lantarex.android.tuple.typed;

import com.lantarex.android.tuple.base.TripleBase;

public class TypedTriple<A, B, C> extends TripleBase<A, B, C>
{
	public TypedTriple(A first, B second, C third)
	{
		super(first, second, third);
	}

	@Override
	public A getFirst()
	{
		return super.getFirst();
	}

	@Override
	public B getSecond()
	{
		return super.getSecond();
	}

	@Override
	public C getThird()
	{
		return super.getThird();
	}
}
