/*
 * Marker type for a locations screen that adds no methods to RequestView.
 */
package com.drarato.compass.ui.locations.view;

import com.drarato.compass.ui.RequestView;

public interface LocationsScreen extends RequestView {
}
