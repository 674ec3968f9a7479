/*
 * Arithmetic on the int values of both operands, returning boxed Integers. Results wrap on
 * overflow, so MAX_VALUE + 1 gives MIN_VALUE; division truncates toward zero (7 / -2 is -3), and a
 * zero divisor throws ArithmeticException.
 */
package com.lantarex.android.math.ops;

import com.lantarex.android.util.math.ArithmeticHandler;

/**
 * Mathematical operations on the int value of a Number.
 */
public class IntOperations implements ArithmeticHandler {
    public int asInt(Number number) {
        return number.intValue();
    }

    @Override
    public Number subtract(Number e1, Number e2) {
        return asInt(e1) - asInt(e2);
    }

    @Override
    public Number multiply(Number e1, Number e2) {
        return asInt(e1) * asInt(e2);
    }

    @Override
    public Number divide(Number e1, Number e2) {
        return asInt(e1) / asInt(e2);
    }

    @Override
    public Number add(Number e1, Number e2) {
        return asInt(e1) + asInt(e2);
    }
}
