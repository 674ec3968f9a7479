/*
 * Reads values from a byte array in the format CompactOutput writes: base-128 integers,
 * length-prefixed byte arrays, UTF-8 strings and optionally deflated blocks. Each read advances
 * through the array, so values must be read in the order they were written.
 */
package com.lantarex.android.wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompactInput extends DataInputStream
{

	public CompactInput(byte[] bytes)
	{
		super(new ByteArrayInputStream(bytes));
	}

	// Big-endian base-128 integer; the high bit of each byte marks a following byte.
	public int readVarInt()
			throws IOException
	{
		// Example: bytes 0x82 0x2C give 2, then (2 << 7) | 44 = 300; result is an int, so groups
		// shifted past 32 bits are lost.
		int result = 0;
		do
		{
			int v = readUnsignedByte();
			result <<= 7;
			result |= v & 127;
			if((v & 128) != 128)
			{
				break;
			}
		}
		while(true);
		return result;
	}

	public byte[] readBytes()
			throws IOException
	{
		int length;

		length = readVarInt();

		// On the wrapped array stream, available() is the count of unread bytes, so a length
		// larger than what remains is rejected before allocating.
		if(length < 0 || available() < length)
		{
			throw new IOException("Data size mismatch");
		}

		byte bytes[] = new byte[length];
		read(bytes);
		return bytes;
	}

	public String readString()
			throws IOException
	{
		return new String(readBytes(), "UTF-8");
	}

	public byte[] readCompressed()
			throws IOException
	{
		// The block is the original size, then the stored size, then the stored bytes; the
		// Inflater holds native memory, so end is called on every exit.
		Inflater decompressor = new Inflater();

		int size = readVarInt(),
				buffer_size = readVarInt();

		if(size < 0 || buffer_size < 0 || available() < buffer_size)
		{
			decompressor.end();
			throw new IOException("Data size mismatch.");
		}

		byte[] buffer = new byte[buffer_size],
				data;

		read(buffer);

		// A stored size smaller than the original size means the payload is deflated.
		if(buffer_size < size)
		{
			decompressor.setInput(buffer);
			ByteArrayOutputStream inflated = new ByteArrayOutputStream();
			// size is at least 1 here because buffer_size is non-negative and smaller, so the
			// chunk is never empty.
			byte[] chunk = new byte[Math.min(size, 8192)];
			long result = 0;
			try
			{
				// Stops when the stream ends, when inflate yields nothing more from the given
				// input, or once output passes size.
				while(!decompressor.finished() && result <= size)
				{
					int count = decompressor.inflate(chunk);
					if(count == 0)
					{
						break;
					}
					inflated.write(chunk, 0, count);
					result += count;
				}
			}
			catch(DataFormatException e)
			{
				decompressor.end();
				throw new IOException(e);
			}

			// Output must match size exactly and all input must be used; for example, size 1000
			// stored in 200 bytes must inflate to exactly 1000 bytes.
			if(result != size
					|| decompressor.getRemaining() > 0)
			{
				decompressor.end();
				throw new IOException("Data size mismatch.");
			}

			data = inflated.toByteArray();
		}
		else
		{
			data = buffer;
		}

		decompressor.end();

		return data;
	}
}
