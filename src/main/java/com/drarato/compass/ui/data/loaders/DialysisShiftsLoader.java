/*
 * Fetches dialysis shifts from the provider API as an RxJava Single, driven by a patients-list
 * request stored in the use case's request values. loadShifts reads those values from the base
 * class and passes the request to the API call. It then wraps the call with handleSingle and an
 * error mapper typed to the shift response.
 */
package com.drarato.compass.ui.data.loaders;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.PatientsListRequest;
import com.drarato.compass.network.response.shifts.DialysisShiftsResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class DialysisShiftsLoader extends BaseUseCase<DialysisShiftsLoader.DialysisShiftsParams,
                                                        DialysisShiftsResponse> {

    public DialysisShiftsLoader(PerformanceTracker tracker, ProviderHubAPI api) {
        super(tracker, api);
    }

    @NonNull
    public Single<DialysisShiftsResponse> loadShifts() {
        // params is dereferenced below without a null check, so request values must be set on the
        // use case before loadShifts is called.
        DialysisShiftsParams params = getRequestValues();

        return handleSingle(getApi().getDialysisShifts(
                    params.getRequest())
                , new ErrorResponseMapper<>(DialysisShiftsResponse.class));

    }

    /**
     * Holds only the request body; the getter is private, so only the enclosing loader reads it.
     */
    public final static class DialysisShiftsParams implements RequestValues {

        private PatientsListRequest request;

        public DialysisShiftsParams(PatientsListRequest request) {
            this.request = request;
        }

        private PatientsListRequest getRequest() {
            return request;
        }
    }
}
