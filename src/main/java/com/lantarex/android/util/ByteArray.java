/*
 * Wraps a byte array so it can act as a value, with equality, hashing and ordering based on its
 * content. It also converts between bytes and UTF-8 text. The wrapper holds the caller's array
 * directly, so equals, hashCode and compareBytes always reflect the array's current contents.
 */
package com.lantarex.android.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

/**
 * A Byte[]-like wrapper for byte[].
 *
 */
public final class ByteArray implements Comparable {
    /**
     * This array is shared with the constructor's caller and with anyone who calls getBytes, so
     * writing into it changes this object's hash and ordering.
     */
    private final byte[] bytes;

    public ByteArray(byte[] bytes) {
        Objects.requireNonNull(bytes);
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toArrayString() {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (byte b:bytes) {
            builder.append(b);
            builder.append(',');
        }
        // A length above one means at least one element and a trailing comma, which is turned into
        // the closing bracket: {1,-2} gives "[1,-2]", and an empty array gives "[]".
        if (builder.length()>1) {
            builder.replace(builder.length() - 1, builder.length(), "]");
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not a ByteArray fails with ClassCastException.
        return compareBytes((ByteArray) obj);
    }

    public String describe() {
        return "ByteArray["+bytes.length+"]";
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ByteArray) {
            return Arrays.equals(bytes, ((ByteArray) obj).bytes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
    }

    /**
     * Length is compared first, so {9} sorts before {0,0}; arrays of equal length are compared
     * element by element.
     */
    public int compareBytes(ByteArray other) {
        if (bytes.length < other.bytes.length) {
            return -1;
        } else if (other.bytes.length < bytes.length)  {
            return 1;
        }
        int i = 0;
        while (i < bytes.length) {
            // Bytes are signed, so comparing {-1} with {1} returns -2.
            int ar = bytes[i] - other.bytes[i];
            if (ar != 0) {
                return ar;
            }
            i++;
        }
        return 0;
    }

    /**
     * Constructs an instance from a string. The UTF-8 encoding is assumed.
     *
     * @param str a string
     */
    public ByteArray(String str) {
        Objects.requireNonNull(str);
        byte[] buffer;
        try {
            buffer = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should not be possible to get here
            Logger.warn(this, e);
            buffer = ByteConstants.DEFAULT_BYTES;
        }
        bytes = buffer;
    }
}
