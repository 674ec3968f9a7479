/*
 * Use case that tells the server a user has seen a What's New item and returns a Completable. The
 * caller must call setRequestValues with AcknowledgeParams before acknowledgeWhatsNew. That method
 * reads the params back through getRequestValues and passes their request to the API call wrapped
 * by handleCompletable.
 */
package com.drarato.compass.ui.home.whatsnew;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.WhatsNewAcknowledgedRequest;
import com.drarato.compass.network.response.CompassResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Completable;

public class WhatsNewAcknowledgeTask extends BaseUseCase<WhatsNewAcknowledgeTask.AcknowledgeParams, CompassResponse> {


    public WhatsNewAcknowledgeTask(final PerformanceTracker performanceTracker, final ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Completable acknowledgeWhatsNew() {
        AcknowledgeParams params = getRequestValues();
        return handleCompletable(getApi().acknowledgeUserSeenWhatsNew(params.getRequest()));
    }

    public static final class AcknowledgeParams implements RequestValues {
        private WhatsNewAcknowledgedRequest request;

        public AcknowledgeParams(final WhatsNewAcknowledgedRequest request) {
            this.request = request;
        }

        /**
         * Private, but still readable by acknowledgeWhatsNew in the enclosing class.
         */
        private WhatsNewAcknowledgedRequest getRequest() {
            return request;
        }
    }
}
