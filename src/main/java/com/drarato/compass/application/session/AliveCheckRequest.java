/*
 * Use case that calls the API's is-alive endpoint and exposes the outcome as a Completable.
 */
package com.drarato.compass.application.session;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.CompassResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Completable;

public class AliveCheckRequest extends BaseUseCase<BaseUseCase.RequestValues, CompassResponse> {

    public AliveCheckRequest(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    /**
     * Wrapping goes through handleCompletable from the base use case, which also holds the
     * performance tracker and the API.
     */
    @NonNull
    public Completable createObservable() {
        return this.handleCompletable(getApi().isAlive());
    }
}
