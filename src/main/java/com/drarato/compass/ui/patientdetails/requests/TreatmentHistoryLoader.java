/*
 * Fetches a patient's treatment history for a given number of months. Each loadTreatmentHistory
 * call reads TreatmentHistoryParams from the request values, passes the patient master id and
 * month count to the API, and wraps the observable with an error mapper for
 * TreatmentHistoryResponse.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.treatmenthistory.TreatmentHistoryResponse;
import com.drarato.compass.ui.BaseUseCase;

public class TreatmentHistoryLoader extends BaseUseCase<TreatmentHistoryLoader.TreatmentHistoryParams, TreatmentHistoryResponse> {


    public TreatmentHistoryLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<TreatmentHistoryResponse> loadTreatmentHistory() {
        TreatmentHistoryParams params = getRequestValues();
        return handleObservable(getApi().getTreatmentHistory(params.getPatientMasterId(), params.getMonths()),
                new ErrorResponseMapper<>(TreatmentHistoryResponse.class));
    }

    /**
     * Holds the id and the month count. months is passed to the API as given, with no range check
     * here.
     */
    public static final class TreatmentHistoryParams implements RequestValues {
        String patientMasterId;
        int months;

        public TreatmentHistoryParams(String patientMasterId, int months) {
            this.patientMasterId = patientMasterId;
            this.months = months;
        }

        private int getMonths() {
            return months;
        }

        private String getPatientMasterId() {
            return patientMasterId;
        }

    }
}
