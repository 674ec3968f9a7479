/*
 * Callback for a selected item, given its int id, its NoteItem data and container parameters.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;

public interface PrescriptionItemListener {
    void onItemSelected(int id, NoteItem data, DynamicContainerParameters params);
}
