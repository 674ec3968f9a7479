/*
 * Adds one callback, clearCredentials, to the shared RequestView contract.
 */
package com.drarato.compass.ui.signin.contract;

import com.drarato.compass.ui.RequestView;

public interface ForgotPasswordView extends RequestView {
    void clearCredentials();
}
