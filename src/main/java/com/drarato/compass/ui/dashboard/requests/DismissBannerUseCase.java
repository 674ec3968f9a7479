/*
 * Sends a dismiss-banner request through the API and returns a Completable, so callers learn only
 * whether it succeeded or failed, not any response body.
 */
package com.drarato.compass.ui.dashboard.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.DismissBannerRequest;
import com.drarato.compass.network.response.CompassResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Completable;

public class DismissBannerUseCase extends BaseUseCase<DismissBannerUseCase.DismissBannerParams, CompassResponse> {

    public DismissBannerUseCase(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Completable execute() {

        // Parameters come from the base class; if none were set, params is null and the next line
        // throws a NullPointerException.
        DismissBannerUseCase.DismissBannerParams params = getRequestValues();

        return handleCompletable(getApi().dismissBanner(params.getRequest()));
    }

    public static final class DismissBannerParams implements RequestValues {
        private DismissBannerRequest request;

        public DismissBannerParams(DismissBannerRequest request) {
            this.request = request;
        }

        /**
         * Although private, execute can call it, because Java lets an enclosing class reach
         * private members of its nested classes.
         */
        private DismissBannerRequest getRequest() {
            return request;
        }
    }
}
