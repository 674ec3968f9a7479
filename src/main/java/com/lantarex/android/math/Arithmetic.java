package com.lantarex.android.math;

import com.lantarex.android.math.ops.ByteOperations;
import com.lantarex.android.math.ops.DoubleOperations;
import com.lantarex.android.math.ops.FloatOperations;
import com.lantarex.android.math.ops.IntOperations;
import com.lantarex.android.math.ops.LongOperations;
import com.lantarex.android.math.ops.ShortOperations;
import com.lantarex.android.util.math.ArithmeticHandler;

import java.util.HashMap;

/**
 * Abstracts operations that are supported by multiple Number instances.
 */
public class Arithmetic<T extends Number> implements Self<T>, Operations<T> {
    /**
     * Must be declared before the handler fields below: their initialisers call register, which
     * writes into this map during class initialisation.
     */
    private static final HashMap<Class<?>, Arithmetic<?>> handlers = new HashMap<Class<?>, Arithmetic<?>>();

    /**
     * Each built-in Number type is registered exactly once here; registering the same class again
     * throws.
     */
    private static final Arithmetic<Byte> byteOps = register(Byte.class, new ByteOperations());
    private static final Arithmetic<Short> shortOps = register(Short.class, new ShortOperations());
    private static final Arithmetic<Integer> intOps = register(Integer.class, new IntOperations());
    private static final Arithmetic<Long> longOps = register(Long.class, new LongOperations());
    private static final Arithmetic<Float> floatOps = register(Float.class, new FloatOperations());
    private static final Arithmetic<Double> doubleOps = register(Double.class, new DoubleOperations());
    private ArithmeticHandler handler;

    private Arithmetic(ArithmeticHandler handler) {
        this.handler = handler;
    }

    /**
     * Use this method to access the Arithmetic for a given type of Number.
     *
     * @param clz a Class extending Number
     * @param <T> a type extending Number
     * @return an Arithmetic that supports that Number
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> Arithmetic<T> of(Class<T> clz) {
        // Returns null for a class that was never registered, for example BigInteger.
        return (Arithmetic<T>) handlers.get(clz);
    }

    public static Arithmetic<Float> getFloatOps() {
        return floatOps;
    }

    /* Defers all operations to delegate handler */

    @SuppressWarnings("unchecked")
    @Override
    public T multiply(Number e1, Number e2) {
        // The cast is unchecked: the result is whatever boxed type the handler produces, e.g.
        // Integer from IntOperations.
        return (T) handler.multiply(e1, e2);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T divide(Number e1, Number e2) {
        return (T) handler.divide(e1, e2);
    }

    /**
     * Registers a Number type along with a related ArithmeticHandler.
     *
     * @param clz     a Class extending Number
     * @param handler an ArithmeticHandler supporting operations on a corresponding Number
     * @param <T>     the Number associated with the ArithmeticHandler
     * @return an Arithmetic instance representing the given type
     */
    public static <T extends Number> Arithmetic<T> register(Class<T> clz, ArithmeticHandler handler) {
        Arithmetic<T> ops = new Arithmetic<T>(handler);
        // put returns the previous value, so a duplicate is detected only after the new instance
        // has already replaced the old one in the map.
        if (handlers.put(clz, ops) != null) {
            throw new RuntimeException("You shouldn't overwrite existing operations handlers!");
        }
        return ops;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T subtract(Number e1, Number e2) {
        return (T) handler.subtract(e1, e2);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T add(Number e1, Number e2) {
        return (T) handler.add(e1, e2);
    }

    @Override
    public Arithmetic<T> self() {
        return this;
    }
}
