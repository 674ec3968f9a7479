/*
 * Mutable four-element tuple: the typed getters come from TypedQuad, and each setter here only
 * delegates to super while being declared public for outside callers.
 */
package com.lantarex.android.tuple;

import com.lantarex.android.tuple.typed.TypedQuad;

public class Quad<A, B, C, D> extends TypedQuad<A, B, C, D>
{
	public Quad(A first, B second, C third, D fourth)
	{
		super(first, second, third, fourth);
	}

	@Override
	public void setFirst(A first)
	{
		super.setFirst(first);
	}

	@Override
	public void setSecond(B second)
	{
		super.setSecond(second);
	}

	@Override
	public void setThird(C third)
	{
		super.setThird(third);
	}

	@Override
	public void setFourth(D fourth)
	{
		super.setFourth(fourth);
	}
}
