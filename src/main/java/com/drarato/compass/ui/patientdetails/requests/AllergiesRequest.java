/*
 * Use case that loads a patient's allergies. createObservable takes the patient id from the params
 * set on BaseUseCase and calls getAllergiesInfo. It passes the Retrofit response stream and an
 * ErrorResponseMapper for AllergiesResponse to handleObservable, which returns an Observable of
 * AllergiesResponse.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.ui.BaseUseCase;
import retrofit2.Response;

public class AllergiesRequest extends BaseUseCase<AllergiesRequest.AllergiesParams, AllergiesResponse> {
    public AllergiesRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<AllergiesResponse> createObservable() {
        AllergiesParams params = getRequestValues();

        io.reactivex.rxjava3.core.Observable<Response<AllergiesResponse>> allergiesResponseObservable = getApi().getAllergiesInfo(
                params.getPatientId()
        );
        return handleObservable(allergiesResponseObservable, new ErrorResponseMapper(AllergiesResponse.class));
    }

    public static final class AllergiesParams implements BaseUseCase.RequestValues {
        String patientId;

        public AllergiesParams(String patientId) {
            this.patientId = patientId;
        }

        /**
         * Private, yet callable from the enclosing request, because Java lets an outer class use
         * the private members of its nested classes.
         */
        private String getPatientId() {
            return patientId;
        }
    }
}
