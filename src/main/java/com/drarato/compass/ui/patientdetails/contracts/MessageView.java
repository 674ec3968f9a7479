package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestView;

/**
 * Reports how voiding a note ended: showNoteVoided with the dialog's section type and label, or
 * showVoidError with ready-made error text.
 */
public interface MessageView extends RequestView {
    void showNoteVoided(int sectionType, String label);
    void showVoidError(String reqErrorText);
}
