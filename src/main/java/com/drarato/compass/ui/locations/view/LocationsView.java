/*
 * Contract for a locations UI that receives the full list of locations, search results or an error
 * message, on top of what RequestView already declares.
 */
package com.drarato.compass.ui.locations.view;

import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.ui.RequestView;

import java.util.List;

/**
 * View interface for locations
 */
public interface LocationsView extends RequestView {
    void showLocations(List<LocationsReturnObject> locations);
    void showError(String error);
    void showSearchResults(List<LocationsReturnObject> searchedLocations);
}
