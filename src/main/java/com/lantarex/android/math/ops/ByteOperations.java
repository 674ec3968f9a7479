/*
 * Arithmetic on the byte value of each operand. Both are first narrowed with byteValue, so an
 * Integer 200 becomes -56, and then promoted to int, so results are boxed Integers and cannot
 * overflow.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the byte value of a Number.
 */
public class ByteOperations implements ArithmeticHandler {
    public byte asByte(Number number) {
        return number.byteValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asByte(e1) - asByte(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asByte(e1) * asByte(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asByte(e1) / asByte(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asByte(e1) + asByte(e2);
    }

}
