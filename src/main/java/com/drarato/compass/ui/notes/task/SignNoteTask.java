/*
 * Submits a note together with a signature as an Observable: buildRequest reads SignNoteParams and
 * passes the note id, signature string and list of SubmitNoteRequest entries to submitNote, then
 * wraps the call via handleObservable with an error mapper typed to SignNoteResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.SubmitNoteRequest;
import com.drarato.compass.network.response.notes.SignNoteResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class SignNoteTask extends BaseUseCase<SignNoteTask.SignNoteParams, SignNoteResponse> {

    public SignNoteTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Observable<SignNoteResponse> buildRequest() {
        // A SignNoteParams must be available here; a null value throws a NullPointerException on
        // the next line.
        final SignNoteParams params = getRequestValues();
        return  handleObservable(getApi().submitNote(params.getNoteId(), params.getSignature(), params.getRequests()),
                                                        new ErrorResponseMapper<>(SignNoteResponse.class));

    }

    public static final class SignNoteParams implements RequestValues {

        /**
         * Kept by reference, not copied, so edits the caller makes to this list after construction
         * are seen when buildRequest runs.
         */
        private List<SubmitNoteRequest> requests;
        private long noteId;
        private String signature;

        public SignNoteParams(List<SubmitNoteRequest> requests, long noteId, String signature) {
            this.requests = requests;
            this.noteId = noteId;
            this.signature = signature;
        }

        private long getNoteId() { return noteId; }

        private String getSignature() { return signature; }

        private List<SubmitNoteRequest> getRequests() {
            return requests;
        }
    }

}
