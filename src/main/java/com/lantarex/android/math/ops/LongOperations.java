/*
 * Arithmetic on the long values of both operands, returning boxed Longs. Fractions are truncated
 * first (a Double 2.9 becomes 2), results wrap on overflow, and a zero divisor throws
 * ArithmeticException.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the long value of a Number.
 */
public class LongOperations implements ArithmeticHandler {
    public long asLong(Number number) {
        return number.longValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asLong(e1) - asLong(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asLong(e1) * asLong(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asLong(e1) / asLong(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asLong(e1) + asLong(e2);
    }
}
