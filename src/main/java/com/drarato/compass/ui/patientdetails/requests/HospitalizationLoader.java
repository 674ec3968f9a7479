/*
 * Fetches a patient's hospitalization info by patient master id. loadHospitalization reads
 * HospitalizationParams through getRequestValues, so those values must be in place before it is
 * called. It wraps the API observable with handleObservable, using an error mapper built for
 * HospitalizationResponse.
 */
package com.drarato.compass.ui.patientdetails.requests;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.hospitalisationlist.HospitalizationResponse;
import com.drarato.compass.ui.BaseUseCase;

public class HospitalizationLoader extends
        BaseUseCase<HospitalizationLoader.HospitalizationParams, HospitalizationResponse> {

    public HospitalizationLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public io.reactivex.rxjava3.core.Observable<HospitalizationResponse> loadHospitalization() {
        HospitalizationParams params = getRequestValues();
        return handleObservable(getApi().getHospitalizationInfo(params.getPatientMasterId())
                , new ErrorResponseMapper<>(HospitalizationResponse.class));
    }

    /**
     * Holds the patient master id. The getter is private but still callable from the enclosing
     * loader, because this is a nested class.
     */
    public static final class HospitalizationParams implements RequestValues {
        String patientMasterId;

        public HospitalizationParams(String patientMasterId) {
            this.patientMasterId = patientMasterId;
        }

        private String getPatientMasterId() {
            return patientMasterId;
        }
    }
}
