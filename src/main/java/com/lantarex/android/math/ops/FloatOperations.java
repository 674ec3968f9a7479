/*
 * Arithmetic on the float values of both operands, returning boxed Floats. Narrowing can lose
 * precision, so an Integer 16777217 becomes 16777216, and dividing by zero yields Infinity or NaN
 * rather than an exception.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the float value of a Number.
 */
public class FloatOperations implements ArithmeticHandler {
    public float asFloat(Number number) {
        return number.floatValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asFloat(e1) - asFloat(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asFloat(e1) * asFloat(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asFloat(e1) / asFloat(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asFloat(e1) + asFloat(e2);
    }
}
