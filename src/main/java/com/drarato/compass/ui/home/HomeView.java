/*
 * Declares the callbacks a home screen must implement on top of RequestView. They cover showing or
 * hiding a banner, location lists with or without a selected entry, physician info, shifts, errors
 * and an empty state. Separate switches control loading, refreshing, banner visibility and whether
 * the button is enabled.
 */
package com.drarato.compass.ui.home;

import androidx.annotation.NonNull;

import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse;
import com.drarato.compass.network.response.dashboard.PhysicianInfoReturnObject;
import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.ui.RequestView;

import java.util.List;

public interface HomeView extends RequestView {

    void showNoBanner();

    void showWhatsNewAcknowledged(WhatsNewAcknowledgedResponse.ReturnObject returnObject);

    void showLocationsWithSelection(List<LocationsReturnObject> locationsReturnObjectList, String title, String locationId);

    void showPhysicianInfo(@NonNull PhysicianInfoReturnObject physicianInfoReturnObject);

    /**
     * The creation date is passed on its own, separately from the banner's return object.
     */
    void showNotificationBanner(String dateCreated, NotificationBannerResponse.ReturnObject returnObject);

    void setLoading(boolean show);

    void setBannerVisible(boolean show);

    void showError(String errorMessage);

    void showLocations(List<LocationsReturnObject> locations);

    void showEmptyState();

    void setButtonEnabled(boolean enabled);

    void showShifts(List<DashboardShiftsResponse.ShiftCard> shifts);

    void setRefreshing(boolean refreshing);
}
