/*
 * Use case that fetches the What's New HTML for a platform and app version as a
 * Single<WhatsNewResponse>. setRequestValues with ContentParams must come first, because
 * fetchContent reads the params through getRequestValues and passes the platform and version to
 * the API. handleSingle wraps that call with an ErrorResponseMapper built for WhatsNewResponse.
 */
package com.drarato.compass.ui.home.whatsnew;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.onboarding.WhatsNewResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class WhatsNewContentPresenter extends BaseUseCase<WhatsNewContentPresenter.ContentParams, WhatsNewResponse> {
    private ContentParams params;

    public WhatsNewContentPresenter(PerformanceTracker performanceTracker, ProviderHubAPI mApi) {
        super(performanceTracker, mApi);
    }

    @NonNull
    public Single<WhatsNewResponse> fetchContent() {
        params = getRequestValues();
        ErrorResponseMapper errorResponseMapper = new ErrorResponseMapper(WhatsNewResponse.class);
        return handleSingle(getApi().getWhatsNewContent(params.getPlatform(), params.getVersion()), errorResponseMapper);
    }

    public static final class ContentParams implements RequestValues {
        private String platform;
        private String version;

        public ContentParams(final String platform, final String version) {
            this.platform = platform;
            this.version = version;
        }

        /**
         * Private, yet readable by fetchContent in the enclosing class.
         */
        private String getVersion() {
            return version;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
