/*
 * Listener contract that requests a prescription document structure by id and modality type, and
 * can reset its tracker.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestPresenter;

public interface PrescriptionDocumentView extends RequestPresenter.Listener {
    void getPrescriptionDocumentStructure(String structureId, int supportedModalityTypeId);
    void resetTracker();
}
