/*
 * Looks up one preselected location by id and returns it as a Single, handing the API call and an
 * ErrorResponseMapper for LocationsResponse to handleSingle.
 */
package com.drarato.compass.ui.dashboard.requests;

import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.locations.LocationsResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class PreselectedLocationUseCase extends BaseUseCase<PreselectedLocationUseCase.PreselectedLocationParams, LocationsResponse> {

    public PreselectedLocationUseCase(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public Single<LocationsResponse> execute() {

        // If no parameters were supplied, params is null and reading the id throws a
        // NullPointerException.
        PreselectedLocationUseCase.PreselectedLocationParams params = getRequestValues();

        return handleSingle(getApi().getPreselectedLocation(params.getLocationId()), new ErrorResponseMapper<>(LocationsResponse.class));
    }

    public static final class PreselectedLocationParams implements RequestValues {
        /**
         * Unlike the other params fields, this one is package-private, so code in this package can
         * read it directly; as a primitive long it defaults to 0 and cannot be null.
         */
        long locationId;

        public PreselectedLocationParams(long locationId) {
            this.locationId = locationId;
        }

        private long getLocationId() {
            return locationId;
        }
    }
}
