package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestView;

/**
 * Offers two error paths: a numeric message id with extra info, or ready-made text.
 */
public interface MessageView extends RequestView {
    void showErrorWithCode(int errorMsgId, String errorInfo);
    void showError5(String reqErrorText);
}
