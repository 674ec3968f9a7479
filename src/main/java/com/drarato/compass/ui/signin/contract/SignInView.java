/*
 * Callbacks that SignInFragment implements and passes to its SignInPresenter, letting it drive
 * banners, field errors, version text, web pages and the sign-in result.
 */
package com.drarato.compass.ui.signin.contract;

import com.drarato.compass.ui.RequestView;

public interface SignInView extends RequestView {
    void onConnectionRestored();

    void showConnectionLost();

    void openWebPage(String url);

    void showEmptyFieldErrors();

    void setVersionInfo(String version);

    void updateFieldErrors(boolean usernameValid, boolean passwordValid);

    void onSignInResult(boolean successful, String title, String secondary);
}
