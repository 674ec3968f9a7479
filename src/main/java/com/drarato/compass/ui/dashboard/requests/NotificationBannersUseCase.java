/*
 * Fetches notification banners for a region, a facility and a user, and returns them as an
 * Observable. execute reads the parameters held by the base class and keeps them in a field. It
 * then hands the API call, together with an ErrorResponseMapper typed to
 * NotificationBannerResponse, to handleObservable.
 */
package com.drarato.compass.ui.dashboard.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

public class NotificationBannersUseCase extends BaseUseCase<NotificationBannersUseCase.NotificationBannerParams, NotificationBannerResponse> {

    private NotificationBannerParams params;

    public NotificationBannersUseCase(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Observable<NotificationBannerResponse> execute() {

        // Reassigned on every call, so the field holds the parameters of the latest execute; a
        // null value makes the next line throw.
        params = getRequestValues();
        // The ids go in region, facility, user order; swapping two of them would still compile
        // because all three are String.
        return handleObservable(getApi().getNotificationBanners(params.getRegionId(), params.getFacilityId(), params.getUserId()),
                new ErrorResponseMapper<>(NotificationBannerResponse.class));
    }

    public static final class NotificationBannerParams implements RequestValues {
        private String regionId;
        private String facilityId;
        private String userId;

        /**
         * The ids are stored as given, so null or empty strings pass straight into the API call.
         */
        public NotificationBannerParams(String regionId, String facilityId, String userId) {
            this.regionId = regionId;
            this.facilityId = facilityId;
            this.userId = userId;
        }

        private String getRegionId() {
            return regionId;
        }

        private String getFacilityId() {
            return facilityId;
        }

        private String getUserId() {
            return userId;
        }
    }
}
