package com.lantarex.android.wire;

import java.io.ByteArrayOutputStream;

/**
 * A byte array stream whose buffer starts at the given size.
 */
public class SizedOutputStream extends ByteArrayOutputStream
{
	public SizedOutputStream(int size)
	{
		super(size);
	}
}
