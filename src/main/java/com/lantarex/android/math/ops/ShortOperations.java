/*
 * Arithmetic on the short value of each operand. Narrowing first wraps an Integer 40000 to -25536,
 * then both are promoted to int, so results are boxed Integers; a zero divisor throws
 * ArithmeticException.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the short value of a Number.
 */
public class ShortOperations implements ArithmeticHandler {
    public short asShort(Number number) {
        return number.shortValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asShort(e1) - asShort(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asShort(e1) * asShort(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asShort(e1) / asShort(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asShort(e1) + asShort(e2);
    }
}
