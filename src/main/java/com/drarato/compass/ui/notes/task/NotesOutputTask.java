/*
 * Fetches the output detail of one note as a Single: buildRequest reads the note id from
 * NotesOutputParams, calls getNotesOutputDetail with it and wraps the call via handleSingle with
 * an error mapper typed to NotesOutputResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.NotesOutputResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class NotesOutputTask extends BaseUseCase<NotesOutputTask.NotesOutputParams, NotesOutputResponse> {

    public NotesOutputTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Single<NotesOutputResponse> buildRequest() {
        final NotesOutputParams params = getRequestValues();
        return handleSingle(getApi().getNotesOutputDetail(params.getNoteId()),
                                                                new ErrorResponseMapper<>(NotesOutputResponse.class));
    }

    public static final class NotesOutputParams implements RequestValues {

        private long noteId;

        public NotesOutputParams(long noteId) {
            this.noteId = noteId;
        }

        /**
         * Private, yet callable from buildRequest because Java lets an enclosing class reach the
         * private members of its nested classes.
         */
        private long getNoteId() {
            return noteId;
        }
    }
}
