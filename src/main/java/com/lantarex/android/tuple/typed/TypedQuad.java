/*
 * Four-slot tuple whose getters are overridden only to declare them public with element types A to
 * D; storage and setters come from QuadBase.
 */
package com.lantarex.android.tuple.typed;

import com.lantarex.android.tuple.base.QuadBase;

public class TypedQuad<A, B, C, D> extends QuadBase<A, B, C, D>
{
	public TypedQuad(A first, B second, C third, D fourth)
	{
		super(first, second, third, fourth);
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

	@Override
	public D getFourth()
	{
		return super.getFourth();
	}
}
