/*
 * Adds two EULA callbacks to RequestView: one with no data and one receiving the parsed
 * EulaContentResponse.
 */
package com.drarato.compass.ui.signin.contract;

import com.drarato.compass.network.response.onboarding.EulaContentResponse;
import com.drarato.compass.ui.RequestView;

public interface EulaContentView extends RequestView {
    void showEulaLoading();

    void showEulaContent(EulaContentResponse response);
}
