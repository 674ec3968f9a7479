/*
 * Sends a legacy-note revision to the API's reviseNoteLegacy endpoint and returns a
 * PrescriptionResponse observable, with errors passed through an ErrorResponseMapper for that
 * type. Each reviseNote call reads the request values first and keeps them in params, so getParams
 * reports what the latest call sent.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.ReviseLegacyNoteRequest;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.BaseUseCase;

public class ReviseLegacyNoteLoader extends BaseUseCase<ReviseLegacyNoteLoader.ReviseNoteParams, PrescriptionResponse> {
    public ReviseLegacyNoteLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    /**
     * Null until reviseNote runs, then replaced on each call.
     */
    private ReviseNoteParams params;

    @NonNull
    public io.reactivex.rxjava3.core.Observable<PrescriptionResponse> reviseNote() {
        params = getRequestValues();
        return handleObservable(getApi().reviseNoteLegacy(params.getRequest()),
                new ErrorResponseMapper<>(PrescriptionResponse.class));
    }

    public ReviseNoteParams getParams() {
        return params;
    }

    /**
     * Wraps the ReviseLegacyNoteRequest exactly as given; its getter hands back the object it
     * holds.
     */
    public static final class ReviseNoteParams implements RequestValues {
        private ReviseLegacyNoteRequest request;

        public ReviseNoteParams(ReviseLegacyNoteRequest request) {
            this.request = request;
        }

        public ReviseLegacyNoteRequest getRequest() {
            return request;
        }
    }
}
