/*
 * Callback receiving a note action's element type, header, section group id and value.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.ui.patientdetails.requests.ElementType;

public interface NoteActionListener {
    void onNoteAction(ElementType type, final String header, int sectionGroupId, final String value);
}
