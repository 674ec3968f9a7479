/*
 * Fetches dialysis schedule info for a patient at a facility. Each loadScheduleInfo call reads
 * ScheduleInfoParams from the request values, passes the patient id and facility code to the API,
 * and wraps the result with an error mapper for DialysisScheduleInfoResponse. Unlike some sibling
 * loaders, the params are not kept after the call.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleInfoResponse;
import com.drarato.compass.ui.BaseUseCase;

public class ScheduleInfoLoader extends BaseUseCase<ScheduleInfoLoader.ScheduleInfoParams, DialysisScheduleInfoResponse> {
    public ScheduleInfoLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<DialysisScheduleInfoResponse> loadScheduleInfo() {
        ScheduleInfoParams params = getRequestValues();

        return handleObservable(getApi().getScheduleInfo(params.getPatientId(), params.getFacilityCode()),
                new ErrorResponseMapper<>(DialysisScheduleInfoResponse.class));
    }

    /**
     * facilityCode is final and patientId is not. The private getPatientId is still reachable from
     * the enclosing loader.
     */
    public static final class ScheduleInfoParams implements RequestValues {
        private String patientId;
        private final String facilityCode;

        /**
         * Takes the patient id first and the facility code second, the same order the API call
         * uses.
         */
        public ScheduleInfoParams(String patientId, String facilityCode) {
            this.facilityCode = facilityCode;
            this.patientId = patientId;

        }

        private String getPatientId() {
            return patientId;
        }

        public String getFacilityCode() {
            return facilityCode;
        }

    }
}
