/*
 * Wraps the EULA-content request as a use case. createObservable takes the Retrofit Single from
 * getApi().getEulaContent() and passes it through the base class's handleSingle with an
 * ErrorResponseMapper for EulaContentResponse, so subscribers get the parsed content rather than
 * the Retrofit Response.
 */
package com.drarato.compass.ui.signin;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.onboarding.EulaContentResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;
import retrofit2.Response;

/**
 * User case used to request the eula content
 */
public class GetEulaContentTask extends BaseUseCase<BaseUseCase.RequestValues, EulaContentResponse> {
    public GetEulaContentTask(PerformanceTracker performanceTracker,
                              ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Single<EulaContentResponse> createObservable() {
        Single<Response<EulaContentResponse>> observable = getApi().getEulaContent();
        return handleSingle(
                observable,
                new ErrorResponseMapper(EulaContentResponse.class));
    }
}
