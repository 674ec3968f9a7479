/*
 * Exposes a draft's text for reading and writing, plus read-only title and subject.
 */
package com.drarato.compass.ui.notes.view;

public interface NoteDraftView {
    String getDraftText();
    void setDraftText(String draftData);
    String getNoteTitle();

    String getNoteSubject();
}
