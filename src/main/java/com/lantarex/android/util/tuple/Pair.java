package com.lantarex.android.util.tuple;

import com.lantarex.android.tuple.base.AbstractPair;

public class Pair<A, B> extends AbstractPair<A, B>
{
	public Pair(A first, B second)
	{
		super(first, second);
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
}
