/*
 * Builds a byte array in the compact format CompactInput reads: base-128 integers, length-prefixed
 * byte arrays and strings, and blocks deflated when that makes them smaller. Values go into an
 * in-memory stream and are collected with toByteArray or measured with getSize.
 */
package com.lantarex.android.wire;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

public class CompactOutput extends DataOutputStream
{
	public CompactOutput()
	{
		super(new ByteArrayOutputStream());
	}

	/**
	 * toByteArray and getSize cast the wrapped stream to ByteArrayOutputStream, so they rely on it
	 * being one.
	 */
	public CompactOutput(int initialSize)
	{
		super(new SizedOutputStream(initialSize));
	}

	public void putByte(int value) throws IOException
	{
		write((byte) (value & 255));
	}

	public void putShort(int value)
			throws IOException
	{
		// Writes the low 16 bits, high byte first: 0x1234 gives 0x12 then 0x34.
		write((byte) ((value & 65280) >> 8));
		write((byte) (value & 255));
	}

	// Big-endian base-128 integer; every byte but the last has the high bit set.
	public void writeVarInt(int value) throws IOException
	{
		int bytes_required;
		int i;

		// Counts 7-bit groups; the switch then falls through from the highest group down, and
		// since shift binds before & and & before |, each case writes 0x80 | ((value >> n) &
		// 0x7F). Example 300: two groups give 0x82 then 0x2C. Zero or a negative value skips the
		// loop and writes one byte holding its low seven bits.
		for(i = value, bytes_required = 0; i > 0; bytes_required++)
		{
			i >>= 7;
		}

		switch(bytes_required)
		{
			case 5:
				putByte(0x80 | value >> 28 & 0x7F);
			case 4:
				putByte(0x80 | value >> 21 & 0x7F);
			case 3:
				putByte(0x80 | value >> 14 & 0x7F);
			case 2:
				putByte(0x80 | value >> 7 & 0x7F);
		}
		putByte(value & 0x7F);
	}

	public void writeString(String value)
			throws IOException
	{
		byte bytes[] = value.getBytes("UTF-8");
		writeBytes(bytes);
	}

	public void writeBytes(byte value[])
			throws IOException
	{
		writeVarInt(value.length);
		write(value);
	}

	public void writeCompressed(byte value[])
			throws IOException
	{
		Deflater compressor = new Deflater();
		compressor.setInput(value);
		compressor.finish();

		// The output buffer is only as long as the input, so a single deflate call that fills it
		// means compression did not help. In that case the raw bytes are written with stored size
		// equal to the original, which readCompressed treats as uncompressed. Example: 1000 bytes
		// deflating to 200 write 1000, 200, then the 200 bytes; empty input writes 0, 0.
		byte[] buffer = new byte[value.length];
		int size = compressor.deflate(buffer);
		compressor.end();

		writeVarInt(value.length);

		if(size >= value.length)
		{
			writeVarInt(value.length);
			write(value);
		}
		else
		{
			writeVarInt(size);
			write(buffer, 0, size);
		}
	}

	/**
	 * The length prefix is maxSize, and only the first maxSize bytes of value follow it.
	 */
	public void writeBytesLength(byte value[], int maxSize) throws IOException
	{
		writeVarInt(maxSize);
		write(value, 0, maxSize);
	}

	public void writeBuffer(ByteBuffer buffer) throws IOException
	{
		// Uses capacity and absolute get, so the buffer's position and limit are ignored and left
		// unchanged.
		int size = buffer.capacity();
		writeVarInt(size);
		for(int x = 0; x < size; x++)
		{
			write(buffer.get(x));
		}
	}

	public byte[] toByteArray()
	{
		byte[] result = null;

		ByteArrayOutputStream out = (ByteArrayOutputStream) this.out;

		// Flush errors are ignored, so the result is whatever has reached the array stream.
		try
		{
			flush();
		}
		catch(Exception e) { /* Supressed. */ }

		result = out.toByteArray();

		return result;
	}

	public int getSize()
	{
		int result = 0;

		ByteArrayOutputStream out = (ByteArrayOutputStream) this.out;

		try
		{
			flush();
		}
		catch(Exception e) { /* Supressed. */ }

		result = out.size();

		return result;
	}
}
