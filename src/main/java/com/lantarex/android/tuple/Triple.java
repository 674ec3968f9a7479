/*
 * Mutable three-element tuple: getters come from TypedTriple, and each setter is redeclared public
 * and delegates to super.
 */
package com.lantarex.android.tuple;

import com.lantarex.android.tuple.typed.TypedTriple;

public class Triple<A, B, C> extends TypedTriple<A, B, C>
{
	public Triple(A first, B second, C third)
	{
		super(first, second, third);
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
}
