/*
 * Requests the what's-new acknowledgement record for one user id and returns it as an Observable,
 * handing the API call and an ErrorResponseMapper for WhatsNewAcknowledgedResponse to
 * handleObservable.
 */
package com.drarato.compass.ui.dashboard.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

public class WhatsNewAcknowledgedUseCase extends BaseUseCase<WhatsNewAcknowledgedUseCase.WhatsNewAcknowledgedParams, WhatsNewAcknowledgedResponse> {

    private WhatsNewAcknowledgedParams params;

    public WhatsNewAcknowledgedUseCase(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Observable<WhatsNewAcknowledgedResponse> execute() {

        // Reassigned on each call, so the field holds the last parameters used; a null value fails
        // on the next line with a NullPointerException.
        params = getRequestValues();
        return handleObservable(getApi().getWhatsNewAcknowledged(params.getUserId()),
                new ErrorResponseMapper<>(WhatsNewAcknowledgedResponse.class));
    }

    public static final class WhatsNewAcknowledgedParams implements RequestValues {
        private String userId;

        /**
         * The user id is stored as given; null or empty values go straight into the API call.
         */
        public WhatsNewAcknowledgedParams(String userId) {
            this.userId = userId;
        }

        private String getUserId() {
            return userId;
        }
    }
}
