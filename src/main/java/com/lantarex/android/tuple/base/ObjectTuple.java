/*
 * Fixed-size tuple whose elements live in an Object array sized once at construction, with
 * subclasses reading and writing slots by index. Equality, hashing and the text form are all
 * computed over that array.
 */
package com.lantarex.android.tuple.base;

import com.lantarex.android.util.HashUtil;

public abstract class ObjectTuple
{
	private Object[] m_elements;

	protected ObjectTuple(int numberOfElements)
	{
		m_elements = new Object[numberOfElements];
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	protected <T> T getAt(int index)
	{
		return (T) m_elements[index];
	}

	@Override
	public boolean equals(Object object)
	{
		if(this == object)
		{
			return true;
		}

		// Any two ObjectTuple subclasses of equal size with equal elements compare equal; two null
		// slots match, but null against a non-null value does not.
		if(object instanceof ObjectTuple)
		{
			ObjectTuple tuple = (ObjectTuple) object;
			int count = size();
			if(count != tuple.size())
			{
				return false;
			}

			for(int i = 0; i < count; i++)
			{
				Object left = getAt(i),
						right = tuple.getAt(i);
				if(left != right
						&& (left == null || right == null || !left.equals(right)))
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return HashUtil.hash(23, m_elements);
	}

	protected int size()
	{
		return m_elements.length;
	}

	@Override
	public String toString()
	{
		boolean first = true;

		StringBuilder builder = new StringBuilder();

		builder.append('(');
		// Yields "(a,b,c)" with no spaces and nulls printed as "null"; a zero-size tuple gives
		// "()".
		for(Object element : m_elements)
		{

			if(first)
			{
				first = false;
			}
			else
			{
				builder.append(',');
			}
			builder.append(String.valueOf(element));
		}
		builder.append(')');

		return builder.toString();
	}

	protected <T> void setAt(int index, T value)
	{
		m_elements[index] = value;
	}
}
