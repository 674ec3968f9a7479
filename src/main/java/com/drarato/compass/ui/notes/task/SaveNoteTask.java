/*
 * Saves a note as an Observable: buildRequest reads SaveNoteParams and sends its note id and list
 * of SubmitNoteRequest entries through saveNote, then wraps the call via handleObservable with an
 * error mapper typed to SubmitNoteResponse.
 */
package com.drarato.compass.ui.notes.task;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.SubmitNoteRequest;
import com.drarato.compass.network.response.notes.SubmitNoteResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class SaveNoteTask extends BaseUseCase<SaveNoteTask.SaveNoteParams, SubmitNoteResponse> {

    public SaveNoteTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public Observable<SubmitNoteResponse> buildRequest() {
        final SaveNoteParams params = getRequestValues();
        return  handleObservable(getApi().saveNote(params.getNoteId(), params.getRequests()),
                                                        new ErrorResponseMapper<>(SubmitNoteResponse.class));

    }

    public static final class SaveNoteParams implements RequestValues {

        /**
         * Stored by reference, not copied, so changes the caller makes to the list are seen here.
         */
        private List<SubmitNoteRequest> requests;
        private long noteId;

        public SaveNoteParams(List<SubmitNoteRequest> requests, long noteId) {
            this.requests = requests;
            this.noteId = noteId;
        }

        /**
         * Private, yet buildRequest can call it since Java opens a nested class's private members
         * to its enclosing class.
         */
        private long getNoteId() { return noteId; }

        private List<SubmitNoteRequest> getRequests() {
            return requests;
        }
    }
}
