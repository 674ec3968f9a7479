/*
 * Use case that asks the API for the minimum platform version. createObservable reads the
 * PlatformVersionArgs held by the base class, passes platform and app version to
 * getMinimumPlatformVersion, and wraps the Retrofit Single with handleSingle and an
 * ErrorResponseMapper for PlatformVersionResponse.
 */
package com.drarato.compass.ui.signin;

import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.checkversion.PlatformVersionResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;
import retrofit2.Response;

public class PlatformVersionTask extends BaseUseCase<PlatformVersionTask.PlatformVersionArgs, PlatformVersionResponse> {
    private PlatformVersionArgs args;

    public PlatformVersionTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @Nullable
    public Single<PlatformVersionResponse> createObservable() {
        // Request values must be set on the base class before this runs; both arguments are read
        // from them immediately.
        this.args = getRequestValues();
        Single<Response<PlatformVersionResponse>> observable = getApi().getMinimumPlatformVersion(
                args.getPlatform(), args.getAppVersion());
        return handleSingle(
                observable,
                new ErrorResponseMapper(PlatformVersionResponse.class));
    }

    /**
     * Immutable holder for the two query values; its private getters are reachable only from the
     * enclosing task.
     */
    public static final class PlatformVersionArgs implements BaseUseCase.RequestValues {
        private String platform;
        private String appVersion;

        public PlatformVersionArgs(String platform, String appVersion) {
            this.platform = platform;
            this.appVersion = appVersion;
        }

        private String getPlatform() {
            return platform;
        }

        private String getAppVersion() {
            return appVersion;
        }
    }

}
