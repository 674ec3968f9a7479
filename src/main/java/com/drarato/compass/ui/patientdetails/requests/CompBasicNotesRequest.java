/*
 * Use case that loads CompBasicNotes for a patient. createObservable pulls the patient id out of
 * the params stored on BaseUseCase and calls getCompBasicNotes. It then lets handleObservable,
 * given an ErrorResponseMapper for CompBasicNotesResponse, turn the Retrofit response stream into
 * an Observable of CompBasicNotesResponse.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.ui.BaseUseCase;
import retrofit2.Response;

public class CompBasicNotesRequest extends BaseUseCase<CompBasicNotesRequest.CompBasicNotesParams, CompBasicNotesResponse> {
    public CompBasicNotesRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<CompBasicNotesResponse> createObservable() {
        // The params have to be set before the observable is built; a null here fails at
        // getPatientId.
        CompBasicNotesParams requestValues = getRequestValues();
        io.reactivex.rxjava3.core.Observable<Response<CompBasicNotesResponse>> compBasicNotesResponseObservable = getApi().getCompBasicNotes(
                requestValues.getPatientId()
        );
        return handleObservable(compBasicNotesResponseObservable, new ErrorResponseMapper(CompBasicNotesResponse.class));
    }

    public static final class CompBasicNotesParams implements BaseUseCase.RequestValues {
        String patientId;

        public CompBasicNotesParams(String patientId) {
            this.patientId = patientId;
        }

        /**
         * Private, so only the enclosing request can read the id through it.
         */
        private String getPatientId() {
            return patientId;
        }
    }
}
