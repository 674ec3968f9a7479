/*
 * Fetches the provider list as an RxJava Single. The API call takes no parameters, so the use case
 * is typed with plain request values and never reads them.
 */
package com.drarato.compass.ui.data.loaders;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.provider.ProvidersResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class ProvidersLoader extends BaseUseCase<BaseUseCase.RequestValues, ProvidersResponse> {

    public ProvidersLoader(PerformanceTracker tracker, ProviderHubAPI api) {
        super(tracker, api);
    }

    @NonNull
    public Single<ProvidersResponse> loadProviders() {
        // The error mapper is typed to ProvidersResponse, matching the Single's element type.
        return handleSingle(getApi().getProviders(),
                new ErrorResponseMapper<>(ProvidersResponse.class));
    }
}
