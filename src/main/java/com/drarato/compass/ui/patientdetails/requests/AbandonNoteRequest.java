/*
 * Use case that abandons one note. createObservable reads the note id from the params held by
 * BaseUseCase and calls the API's abandonNote with it. It then hands the Retrofit response stream
 * to handleObservable with an ErrorResponseMapper for AbandonNoteResponse, which yields an
 * Observable of the response body type.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.AbandonNoteResponse;
import com.drarato.compass.ui.BaseUseCase;
import retrofit2.Response;

public class AbandonNoteRequest extends BaseUseCase<AbandonNoteRequest.AbandonNoteParams, AbandonNoteResponse> {
    public AbandonNoteRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<AbandonNoteResponse> createObservable() {
        // Params must be set on the base before this runs; a null value fails at getNoteId.
        AbandonNoteParams requestValues = getRequestValues();

        io.reactivex.rxjava3.core.Observable<Response<AbandonNoteResponse>> clinicalNotesResponseObservable = getApi().abandonNote(
                requestValues.getNoteId()
        );
        return handleObservable(clinicalNotesResponseObservable, new ErrorResponseMapper(AbandonNoteResponse.class));
    }

    public static final class AbandonNoteParams implements BaseUseCase.RequestValues {
        private long noteId;

        public AbandonNoteParams(long noteId) {
            this.noteId = noteId;
        }

        public long getNoteId() {
            return noteId;
        }
    }
}
