/*
 * Request view that adds one callback for offering a retry.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestView;

public interface RetryView extends RequestView {

    void showRetry();
}
