/*
 * Request view that can show and hide an empty state.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestView;

public interface StatusView extends RequestView {
    void showEmptyState();

    void hideEmptyState();
}
