/*
 * A stateless singleton BiFunction built like ErrorCountCombiner but recording through
 * NotePresenter.recordRevisionError. It casts its arguments to a Throwable and an Integer and
 * returns the same count; arguments of any other type fail with ClassCastException.
 */
package com.drarato.compass.ui.note.presenter;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Records the error and passes the count through unchanged.
 */
public final class RevisionErrorCountCombiner
    implements BiFunction {
    public static final RevisionErrorCountCombiner INSTANCE = new RevisionErrorCountCombiner();

    private RevisionErrorCountCombiner() {
    }

    @Override
    public final Object apply(Object errorObject, Object countObject) throws Throwable {
        Throwable throwable = (Throwable)errorObject;
        Integer count = (Integer)countObject;
        NotePresenter.recordRevisionError(throwable, count);
        return count;
    }
}
