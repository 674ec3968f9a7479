/*
 * A stateless singleton BiFunction that casts its two arguments to a Throwable and an Integer,
 * passes them to NotePresenter.recordError and returns the same count object; arguments of any
 * other type fail with ClassCastException.
 */
package com.drarato.compass.ui.note.presenter;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Records the error and passes the count through unchanged.
 */
public final class ErrorCountCombiner
    implements BiFunction {
    public static final ErrorCountCombiner INSTANCE = new ErrorCountCombiner();

    private ErrorCountCombiner() {
    }

    @Override
    public final Object apply(Object errorObject, Object countObject) throws Throwable {
        Throwable throwable = (Throwable)errorObject;
        Integer count = (Integer)countObject;
        NotePresenter.recordError(throwable, count);
        return count;
    }
}
