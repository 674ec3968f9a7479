/*
 * Adds one callback reporting a validity flag and an error message.
 */
package com.drarato.compass.ui.signin.contract;

import com.drarato.compass.ui.RequestView;

public interface PlatformVersionView extends RequestView {
    void onVersionChecked(boolean passwordValid, String errorMessage);
}
