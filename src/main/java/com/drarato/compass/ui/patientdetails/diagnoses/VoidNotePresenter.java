/*
 * Voids a note or a document chosen in a PriorNoteDialogFragment and reports the outcome through a
 * MessageView. Through its NoteDraftView methods it supplies texts from string resources and
 * receives the typed reason in setDraftText. setDraftText takes the document path (voidDocument
 * through VoidNoteLoader) when the dialog model is revised and the note path (reviseNoteVoid
 * through VoidNote) otherwise, passing the model's timestamp as the id. Each path tracks its own
 * request-queue key, notes/{noteID}/void or document/void, and retryRequest reruns the path whose
 * key failed with the last reason and id.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;
import android.text.TextUtils;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.ReviseVoidNoteRequest;
import com.drarato.compass.network.request.VoidNoteRequest;
import com.drarato.compass.network.response.notes.VoidNoteResponse;
import com.drarato.compass.notes.notes.operations.VoidNote;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.notes.view.NoteDraftView;
import com.drarato.compass.ui.patientdetails.contracts.MessageView;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.requests.VoidNoteLoader;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.StringProvider;

import io.reactivex.rxjava3.disposables.Disposable;

public class VoidNotePresenter extends RequestPresenter implements NoteDraftView {
    /**
     * Source of the revised flag and timestamp that pick the void path, and of the section type
     * and label sent to the view on success.
     */
    private NoteOperationsDialogModel dialogModel;
    private MessageView view;
    private StringProvider stringProvider;
    private PriorNoteDialogFragment dialog;
    private VoidNoteLoader voidNoteRepository;
    private VoidNote voidNoteRequestHolder;
    /**
     * noteVoidReason and noteVoidId are written only by reviseNoteVoid after its network check
     * passes. Until then a note retry would send null and 0.
     */
    private String noteVoidReason;
    private long noteVoidId;

    public VoidNotePresenter(StringProvider stringProvider,
                             Context context,
                             MessageView view,
                             PriorNoteDialogFragment dialog,
                             NoteOperationsDialogModel dialogModel,
                             VoidNoteLoader voidNoteRepository,
                             VoidNote voidNoteRequestHolder,
                             PageTracker pageTracker,
                             SchedulerTransformers config
    ) {
        super(context, pageTracker, config);
        this.stringProvider = stringProvider;
        this.view = view;
        this.dialog = dialog;
        this.dialogModel = dialogModel;
        this.voidNoteRepository = voidNoteRepository;
        this.voidNoteRequestHolder = voidNoteRequestHolder;
        
    }

    /**
     * The note id travels in VoidNoteValues next to a request body that carries only the reason.
     * Neither path shows or hides progress; only the queue key marks the request.
     */
    public void reviseNoteVoid(String reason, long noteId) {

        if (checkNetwork(view))
            return;

        ReviseVoidNoteRequest voidNoteRequest = new ReviseVoidNoteRequest.Builder()
                .reason(reason)
                .build();

        voidNoteRequestHolder.setRequestValues(
                new VoidNote.VoidNoteValues(
                        noteId, voidNoteRequest
                ));
        // Stored so retryRequest can rebuild this same call for the note endpoint.
        noteVoidReason = reason;
        noteVoidId = noteId;

        disposables.add(
                voidNoteRequestHolder.execute()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe(this::onNoteVoidStarted)
                        .subscribe(
                                this::onNoteVoided,
                                this::onNoteVoidError
                        )
        );

    }

    private void onNoteVoidError(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) throwable;
            String message = DataUtils.getErrorMessage(error);
            view.showVoidError(message);
        }
        handleError("notes/{noteID}/void", throwable);
    }

    private void onNoteVoidStarted(Disposable disposable) {
        addToRequestQueue("notes/{noteID}/void");
    }

    /**
     * The key is removed even when the response is null; the view hears of success only for a
     * non-null response.
     */
    private void onNoteVoided(VoidNoteResponse voidNoteResponse) {

        removeFromRequestQueue("notes/{noteID}/void");
        if (voidNoteResponse != null) {
            view.showNoteVoided(dialogModel.getSectionType(), dialogModel.getLabel());
        }
    }

    /**
     * Unlike the note path, the document id goes inside the request body together with the reason.
     */
    public void voidDocument(String reason, long documentId) {

        if (checkNetwork(view))
            return;

        VoidNoteRequest voidNoteRequest;
        VoidNoteRequest.Builder builder = new VoidNoteRequest.Builder();
        voidNoteRequest = builder
                .reason(reason)
                .documentId(documentId).build();

        // retryRequest reads these stored params back for the document endpoint.
        voidNoteRepository.setRequestValues(new VoidNoteLoader.VoidNoteParams(voidNoteRequest));

        disposables.add(voidNoteRepository.loadVoidNote()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onDocumentVoidStarted)
                .subscribe(this::onDocumentVoided, this::onDocumentVoidError));
    }

    /**
     * The error arrives as Object and is cast to Throwable for handleError.
     */
    private void onDocumentVoidError(Object o) {
        if (o instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) o;
            String message = DataUtils.getErrorMessage(error);

            view.showVoidError(message);
        }
        handleError("document/void", (Throwable) o);
    }

    private void onDocumentVoidStarted(Object o) {
        addToRequestQueue("document/void");

    }

    /**
     * Shows the same success message as the note path, using the dialog model rather than the
     * response.
     */
    private void onDocumentVoided(Object o) {

        removeFromRequestQueue("document/void");
        if (o != null) {
            view.showNoteVoided(dialogModel.getSectionType(), dialogModel.getLabel());
        }
    }

    @Override
    public String getDraftText() {
        return stringProvider.getString(R.string.err_note_description_txt);
    }

    /**
     * An empty or null reason shows the dialog's error and leaves the dialog open with nothing
     * sent. Otherwise the dialog is dismissed and the analytics event logged right after the void
     * call returns, even when checkNetwork stopped that call.
     */
    @Override
    public void setDraftText(String text) {
        if (TextUtils.isEmpty(text)) {
            dialog.showReasonError();
        } else {
            if (dialogModel.isRevised()) {
                voidDocument(text, dialogModel.getTimestamp());
            } else {
                reviseNoteVoid(text, dialogModel.getTimestamp());
            }
            dialog.dismiss();
            AnalyticsTracker.Companion.getInstance().logEvent("notes", "details", "button", "void_note");
        }
    }

    @Override
    public String getNoteTitle() {
        return stringProvider.getString(R.string.continue_btn_txt);
    }

    @Override
    public void retryRequest(String endpoint) {
        // Endpoints not listed here are ignored. The document case reads the reason and the id from
        // the voidNoteRepository params, the note case from the values stored by reviseNoteVoid.
        switch (endpoint) {
            case "document/void":

                // Reads the request stored by the last voidDocument call; voidDocument then stores
                // an equal request again.
                voidDocument(voidNoteRepository.getParams().getRequest().getReason(),
                        voidNoteRepository.getParams().getRequest().getDocumentId());
                break;
            case "notes/{noteID}/void":
                reviseNoteVoid(noteVoidReason, noteVoidId);
                break;
        }

    }

    @Override
    public String getNoteSubject() {
        return stringProvider.getString(R.string.err_note_dialog_title);
    }
}
