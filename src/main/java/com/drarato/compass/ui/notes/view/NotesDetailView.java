/*
 * Request listener for a note detail screen that asks for a note's output by id and shows signed
 * note summaries.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.ui.RequestPresenter;

public interface NotesDetailView extends RequestPresenter.Listener {
    void getNotesOutputDetail(final long noteId);

    void showSignedNotes(SignedNoteSummaries notes);
}
