/*
 * Request view for note revisions: it shows the revision history, a note's output, a title and
 * error messages, and toggles a loading state for revisions.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.network.response.notes.NotesOutputResponse;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.ui.RequestView;

public interface RevisionsView extends RequestView {
    void showRevisionsHistory(RevisionsHistoryOutputResponse response);

    void setRevisionsLoading(boolean b);

    void showNotesOutput(NotesOutputResponse notesOutputResponse);

    void showRevisionError(String message);

    void showRevisionTitle(String preNoteRevisionTitle);
}
