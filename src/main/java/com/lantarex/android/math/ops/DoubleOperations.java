/*
 * Arithmetic on the double values of both operands, returning boxed Doubles. IEEE rules apply:
 * dividing by zero gives Infinity, or NaN for 0/0, instead of throwing, and a long above 2^53 may
 * lose precision.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the double value of a Number.
 */
public class DoubleOperations implements ArithmeticHandler {
    public double asDouble(Number number) {
        return number.doubleValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asDouble(e1) - asDouble(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asDouble(e1) * asDouble(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asDouble(e1) / asDouble(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asDouble(e1) + asDouble(e2);
    }
}
