/*
 * Voids a note through the API's voidNoteLegacy endpoint and returns a VoidNoteResponse
 * observable, with errors mapped for that type. Each loadVoidNote call reads VoidNoteParams from
 * the request values and keeps them in params, so getParams reports the latest request sent.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.VoidNoteRequest;
import com.drarato.compass.network.response.notes.VoidNoteResponse;
import com.drarato.compass.ui.BaseUseCase;

public class VoidNoteLoader extends BaseUseCase<VoidNoteLoader.VoidNoteParams, VoidNoteResponse> {

    public VoidNoteLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    /**
     * Null until loadVoidNote runs, then replaced on each call.
     */
    private VoidNoteParams params;

    @NonNull
    public io.reactivex.rxjava3.core.Observable<VoidNoteResponse> loadVoidNote() {
        params = getRequestValues();
        return handleObservable(getApi().voidNoteLegacy(params.getRequest()),
                new ErrorResponseMapper<>(VoidNoteResponse.class));
    }

    public VoidNoteParams getParams() {
        return params;
    }

    /**
     * Wraps the VoidNoteRequest exactly as given; its getter hands back the object it holds.
     */
    public static final class VoidNoteParams implements RequestValues {
        private VoidNoteRequest request;

        public VoidNoteParams(VoidNoteRequest request) {
            this.request = request;
        }

        public VoidNoteRequest getRequest() {
            return request;
        }
    }
}
