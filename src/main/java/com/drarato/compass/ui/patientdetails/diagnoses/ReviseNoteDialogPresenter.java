/*
 * Drives the revise-note dialog: it supplies the dialog's texts from string resources and turns
 * the entered reason into a callback on the note view. setDraftText checks the reason, picks one
 * of two view callbacks from the dialog model's revised flag, then dismisses the dialog and logs
 * an analytics event. retryRequest replays either callback with the reason, document id and
 * document name stored in the note loader's request.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;
import android.text.TextUtils;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.notes.view.NoteDraftView;
import com.drarato.compass.ui.patientdetails.contracts.NoteActionView;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.StringProvider;

public class ReviseNoteDialogPresenter extends RequestPresenter implements NoteDraftView {

    private NoteOperationsDialogModel dialogModel;
    private ReviseLegacyNoteLoader noteRepository;
    private PriorNoteDialogFragment dialog;
    private NoteActionView view;
    private StringProvider resources;

    public ReviseNoteDialogPresenter(StringProvider resources,
                                     Context context,
                                     NoteActionView view,
                                     PriorNoteDialogFragment dialog,
                                     NoteOperationsDialogModel dialogModel,
                                     ReviseLegacyNoteLoader noteRepository,
                                     PageTracker pageTracker,
                                     SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);
        this.resources = resources;
        this.view = view;
        this.noteRepository = noteRepository;
        this.dialog = dialog;
        this.dialogModel = dialogModel;
    }

    /**
     * Forwards to showNoteAbandoned; setDraftText chooses it when the dialog model is marked
     * revised.
     */
    private void reviseDocumentNote(String reason, long value, String title) {

        view.showNoteAbandoned(reason, value, title);

    }

    /**
     * Forwards to showNoteSaved; used for notes not marked revised and for the notes revise retry
     * key.
     */
    private void reviseNote(String reason, long value, String title) {

        view.showNoteSaved(reason, value, title);
    }

    @Override
    public String getDraftText() {
        return resources.getString(R.string.revise_note_description_txt);
    }

    @Override
    public void setDraftText(String draftText) {
        // TextUtils.isEmpty treats null and an empty string alike; either one keeps the dialog
        // open with a reason error and logs nothing.
        if (TextUtils.isEmpty(draftText)) {
            dialog.showReasonError();
        } else {
            // The typed reason, the model's timestamp and its note text go to the view in that
            // order, as reason, value and title.
            if (dialogModel.isRevised()) {
                reviseDocumentNote(draftText, dialogModel.getTimestamp(), dialogModel.getNoteText());
            } else {
                reviseNote(draftText, dialogModel.getTimestamp(), dialogModel.getNoteText());
            }
            // Dismissal and the analytics event follow either callback, and happen only for a
            // non-empty reason.
            dialog.dismiss();
            AnalyticsTracker.Companion.getInstance().logEvent("notes", "details", "button", "revise_note");
        }
    }

    @Override
    public String getNoteTitle() {
        // The title text comes from the continue-button string resource.
        return resources.getString(R.string.continue_btn_txt);
    }

    @Override
    public void retryRequest(String url) {

        // Both keys read the reason, document id and document name from the loader's stored
        // request, so its params must be set before a retry; other keys are ignored.
        switch (url) {
            case "notes/{noteID}/revise":
                reviseNote(noteRepository.getParams().getRequest().getReason(), noteRepository.getParams().getRequest().getDocumentId(), noteRepository.getParams().getRequest().getDocumentName());
                break;
            case "document/revisenotestructure":
                reviseDocumentNote(noteRepository.getParams().getRequest().getReason(), noteRepository.getParams().getRequest().getDocumentId(), noteRepository.getParams().getRequest().getDocumentName());
                break;
            default:
        }
    }

    @Override
    public String getNoteSubject() {
        return resources.getString(R.string.revise_note_dialog_title);
    }

}
