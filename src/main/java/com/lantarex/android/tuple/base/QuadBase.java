package com.lantarex.android.tuple.base;

public abstract class QuadBase<A, B, C, D> extends ObjectTuple
{
	public QuadBase(A first, B second, C third, D fourth)
	{
		super(4);
		setFirst(first);
		setSecond(second);
		setThird(third);
		setFourth(fourth);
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

	protected void setFourth(D fourth)
	{
		setAt(3, fourth);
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

	protected D getFourth()
	{
		return this.<D>getAt(3);
	}
}
