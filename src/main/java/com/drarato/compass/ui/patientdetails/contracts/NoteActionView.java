/*
 * Request view told of a saved or abandoned note, with a message, the note id and the patient id.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestView;

public interface NoteActionView extends RequestView {
    void showNoteSaved(String getMessage, long noteId, String patientId);
    void showNoteAbandoned(String getMessage, long noteId, String patientId);
}
