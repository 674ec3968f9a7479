/*
 * Marker type with no methods; PrescriptionItemListener receives selected data typed as it.
 */
package com.drarato.compass.ui.notes.view;

public interface NoteItem {
}
