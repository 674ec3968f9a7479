package com.drarato.compass.ui;

/**
 * Common interface for views used with a RequestPresenter.
 */

public interface RequestView {

    /**
     * Shows an error message on the UI.
     *
     * @param message Error message to be shown
     */
    void showErrorMessage(final String message);

    /**
     * RequestPresenter.checkNetwork calls this just before showing the network error.
     */
    void hideProgress();

    void showProgress();
}
