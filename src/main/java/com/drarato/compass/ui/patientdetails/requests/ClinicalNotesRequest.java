/*
 * Use case that loads a patient's clinical notes. createObservable reads the patient id from the
 * params held by BaseUseCase and calls getClinicalNotes with it. It converts the Retrofit response
 * stream into an Observable of ClinicalNotesResponse through handleObservable and an
 * ErrorResponseMapper for that class.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.ui.BaseUseCase;
import retrofit2.Response;

public class ClinicalNotesRequest extends BaseUseCase<ClinicalNotesRequest.ClinicalNotesParams, ClinicalNotesResponse> {
    public ClinicalNotesRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<ClinicalNotesResponse> createObservable() {
        // getRequestValues must return params the caller set beforehand; null would fail at
        // getPatientId.
        ClinicalNotesParams requestValues = getRequestValues();

        io.reactivex.rxjava3.core.Observable<Response<ClinicalNotesResponse>> clinicalNotesResponseObservable = getApi().getClinicalNotes(
                requestValues.getPatientId()
        );
        return handleObservable(clinicalNotesResponseObservable, new ErrorResponseMapper(ClinicalNotesResponse.class));
    }

    public static final class ClinicalNotesParams implements BaseUseCase.RequestValues {
        String patientId;

        public ClinicalNotesParams(String patientId) {
            this.patientId = patientId;
        }

        /**
         * Other classes can't use this private getter; only the enclosing request reaches it.
         */
        private String getPatientId() {
            return patientId;
        }
    }
}
