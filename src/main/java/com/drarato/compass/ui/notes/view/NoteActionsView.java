/*
 * Callbacks for a note editing screen, extending RequestPresenter.Listener: its methods set the
 * title, enable saving and signing, show loading, open note sections or the editor, move between
 * pages, handle timeouts and expose a PageTracker.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment;

public interface NoteActionsView extends RequestPresenter.Listener {

    PageTracker getPageTracker();

    void showTitle(final String title);

    void setSigningEnabled(final boolean enabled);

    void showLoading();

    void openNoteSection(final NoteSummaryFragment.NoteAction action,
                         final boolean isRemove,
                         final boolean isNew);

    void setSaveEnabled(final boolean enabled);

    void resetTracker();

    void onTimeout();

    void navigateToPage(final int position, final int sectionId);

    /**
     * Takes the note's ids, display text, busy and saved flags, and its data as a serialised
     * string.
     */
    void openNoteEditor(final int id,
                        final long noteId,
                        final String subtitle,
                        final boolean busy,
                        final boolean saved,
                        final String title,
                        final String serialisedData);
}
