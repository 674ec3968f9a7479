/*
 * Wraps the accept-EULA request as a use case. createObservable gets the raw Retrofit Single from
 * getApi().acceptEula() and passes it to the base class's handleSingle with an ErrorResponseMapper
 * for EulaAcceptResponse, so subscribers receive the parsed response instead of the Retrofit
 * Response. It uses no request values.
 */
package com.drarato.compass.ui.signin;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.onboarding.EulaAcceptResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;
import retrofit2.Response;

/**
 * User case used to request to accept the eula content
 */
public class AcceptEulaTask extends BaseUseCase<BaseUseCase.RequestValues, EulaAcceptResponse> {
    public AcceptEulaTask(PerformanceTracker performanceTracker,
                          ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Single<EulaAcceptResponse> createObservable() {
        Single<Response<EulaAcceptResponse>> observable = getApi().acceptEula();
        // The mapper is given the response class so error bodies can be mapped into the same
        // EulaAcceptResponse type.
        return handleSingle(
                observable,
                new ErrorResponseMapper(EulaAcceptResponse.class));
    }
}
