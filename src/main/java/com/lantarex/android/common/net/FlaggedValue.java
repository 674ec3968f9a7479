/*
 * Immutable holder pairing a boolean flag with a string value.
 */
package com.lantarex.android.common.net;

public class FlaggedValue
{
	public final boolean flag;
	public final String value;

	public FlaggedValue(boolean flag, String value)
	{
		this.flag = flag;
		this.value = value;
	}
}
