/*
 * Drives revising an existing note and loading its saved section groups into a TcmNoteView, on top
 * of the shared NotePresenter state. openNoteEditor builds a revise request, and
 * reviseNoteStructure sends it. The response replaces the document, modality and view-type IDs and
 * the child list, then fans out one saved-section request per section-group child and merges the
 * results as they arrive, with signing turned off while the merge runs. abandonNote is a separate
 * path. Each request pairs a queued route string with its removal on success or with handleError
 * on failure.
 */
package com.drarato.compass.ui.note.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.ReviseLegacyNoteRequest;
import com.drarato.compass.network.response.notes.AbandonNoteResponse;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.notes.task.CancelNoteTask;
import com.drarato.compass.ui.notes.task.NotesStructureTask;
import com.drarato.compass.ui.notes.task.ResumeNoteStructureTask;
import com.drarato.compass.ui.notes.task.SaveNoteTask;
import com.drarato.compass.ui.notes.task.SavedNoteSectionTask;
import com.drarato.compass.ui.notes.task.SectionGroupTask;
import com.drarato.compass.ui.notes.task.SignNoteTask;
import com.drarato.compass.ui.notes.task.ValidateMoreFrequentDialysisUseCase;
import com.drarato.compass.ui.notes.task.ValidateTcmNoteUseCase;
import com.drarato.compass.ui.notes.view.NoteActionsView;
import com.drarato.compass.ui.notes.view.TcmNoteView;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.requests.AbandonNoteRequest;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.StringProvider;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NoteEditPresenter extends NotePresenter implements NoteActionsView {

    private EpisodeOfCareFHIRId episodeId;
    private int modalityTypeId;

    /**
     * Every argument is forwarded to NotePresenter; episodeId and modalityTypeID are also kept
     * here, and this class's modalityTypeId is later overwritten by revise responses.
     */
    public NoteEditPresenter(Context context, NotesStructureTask noteTask,
                             SignNoteTask signNoteTask, SectionGroupTask sectionTask,
                             @NonNull ResumeNoteStructureTask noteDetailsLoader,
                             @NonNull ReviseLegacyNoteLoader noteDialogs,
                             PriorNoteDialogFragment priorNoteDialog,
                             NoteOperationsDialogModel dialogModel,
                             PreselectedLocationUseCase locationTask,
                             SaveNoteTask saveNoteTask, CancelNoteTask cancelNoteTask,
                             AbandonNoteRequest abandonNoteRequest,
                             ValidateTcmNoteUseCase validateTcmNoteRequest,
                             ValidateMoreFrequentDialysisUseCase validateDialysisRequest,
                             AnalyticsTracker analyticsAPIs, boolean isReadOnly, boolean showToUpdateNow,
                             String patientID, EpisodeOfCareFHIRId episodeId, String modalityType,
                             int documentViewTypeID, long documentID, int modalityTypeID,
                             StringProvider stringProvider,
                             TcmNoteView view, PageTracker pageTracker, SchedulerTransformers schedulerTransformers) {

            super(context, noteTask, signNoteTask, sectionTask, noteDetailsLoader, noteDialogs, priorNoteDialog, dialogModel,
                    locationTask, saveNoteTask, cancelNoteTask, abandonNoteRequest, validateTcmNoteRequest, validateDialysisRequest, analyticsAPIs,
                    isReadOnly, showToUpdateNow, patientID, episodeId, modalityType, documentViewTypeID, documentID, modalityTypeID,
                    stringProvider, view, pageTracker, schedulerTransformers);

        this.episodeId = episodeId;
        this.modalityTypeId = modalityTypeID;
    }

    @Override
    public void openNoteEditor(int documentViewTypeId, long documentId, final String patientName,
                               final boolean isReadOnly, final boolean showRefresh, final String noteOwnerFHIRId,
                               final String noteOwnerName) {
        // noteOwnerFHIRId is sent as the request's reason alongside documentId; the params are
        // stored on noteDialogs before reviseNoteStructure reads them.
        ReviseLegacyNoteRequest body = new ReviseLegacyNoteRequest.Builder().reason(noteOwnerFHIRId).documentId(documentId).build();

        noteDialogs.setRequestValues(new ReviseLegacyNoteLoader.ReviseNoteParams(body));
        reviseNoteStructure();
    }

    /**
     * Marks the revise note structure request as started
     */
    private void onReviseStarted(Disposable disp) throws Throwable {
        addToRequestQueue("document/revisenotestructure");
    }

    /**
     * Handle the API result for loading the revised note structure
     *
     * @param noteDetails: The revised note structure to show
     */
    private void onReviseStructureLoaded(PrescriptionResponse noteDetails) throws Throwable {
        // The route is dequeued before the null check, so it leaves the queue even when nothing is
        // shown.
        removeFromRequestQueue("document/revisenotestructure");

        if (noteDetails != null) {
            // These overwrite the presenter's current view-type, modality and document IDs, so
            // every later request in this method uses the revised note's values.
            documentViewTypeId = noteDetails.getReturnObject().getDocumentViewTypeID();
            modalityTypeId = noteDetails.getReturnObject().getModalityTypeID();
            documentId = noteDetails.getReturnObject().getDocumentID();
            // Only the first section detail is read, and it must exist. Its children become both
            // children and an independent ArrayList copy in sectionChildren, so adding to or
            // removing from one list does not change the other.
            PrescriptionResponse.SectionDetail section = noteDetails.getReturnObject().getSectionDetails().get(0);
            children = section.getChildren();
            sectionChildren = new ArrayList<>(children);

            view.showNoteRange(documentId, modalityTypeId, documentViewTypeId);
            view.showChildNotes(new ArrayList<>(), false);
            // One loader per qualifying child is collected here; none of them runs until
            // Single.merge below is subscribed.
            List<Single<CompNotesSectionGroupResponse>> sectionGroupLoaders = new ArrayList<>();

            for (Child child : children) {
                // Every child is reset to not loaded and shown, whether or not it gets a section
                // request.
                child.setLoaded(false);
                view.showChildDetail(child);

                // Both IDs must be positive before fromValue is consulted; for example, a child
                // with control type 3 and group 0 is shown but never requested.
                if (child.getSectionControlTypeID() > 0 && child.getSectionGroupID() > 0) {
                    ElementType controlType = ElementType.fromValue(child.getSectionControlTypeID());
                    if (controlType == ElementType.SectionGroupID) {
                        SavedNoteSectionTask sectionTask = ApiEndpoints.RequestFactory.getSavedNoteSection();
                        // All path values are passed as strings; modalityType is the inherited
                        // string, while the other four IDs come from the revised response and the
                        // child.
                        sectionTask.setRequestValues(new SavedNoteSectionTask.SavedNoteParams(Integer.toString(documentViewTypeId),
                                Integer.toString(child.getSectionGroupID()), modalityType,
                                Long.toString(documentId), Integer.toString(modalityTypeId)));
                        // onErrorResumeNext swaps a failing group for an empty response, so one
                        // failed group neither ends the merge nor hides the other groups.
                        sectionGroupLoaders.add(sectionTask.buildRequest()
                                .onErrorResumeNext(this::onSectionGroupSaveError));
                    }
                }
            }

            // Single.merge yields a Flowable, so the Flowable transformer is used and
            // doOnSubscribe receives a Subscription. With no qualifying children the merge
            // completes at once, and signing is turned off and back on immediately.
            disposables.add(Single.merge(sectionGroupLoaders)
                    .compose(config.applyFlowableSchedulers())
                    .doOnSubscribe(this::onSectionSaveStarted)
                    .doOnTerminate(this::onSectionSaveComplete)
                    .subscribe(this::onSavedSectionGroupLoaded, this::onSavedSectionGroupError));

            // This is called right after the merge is subscribed, without waiting for it, and only
            // when the session has no locations.
            if (AndroidUtils.isNullOrEmpty(AppSession.getInstance().getLocations())) {
                loadLocations();
            }

            if (readOnly) {
                // Read-only notes get a refresh scheduled over the children list that was just
                // loaded.
                scheduleRefresh(documentId, children);
            }
        }
    }

    /**
     * Handle error loading the revised note
     * @param error: The error causing the failure
     */
    private void onReviseError(Throwable error) throws Throwable {
        // showError surfaces the failure before handleError processes the revise route.
        showError(error);
        handleError("document/revisenotestructure", error);
    }

    /**
     * Abandons a note
     * @param documentId: The document ID to abandon
     */
    public void abandonNote(long documentId) {
        if (checkNetwork(view)) {
            return;
        }

        // The params go on noteDetailsView before createObservable, which builds the request from
        // them.
        noteDetailsView.setRequestValues(new AbandonNoteRequest.AbandonNoteParams(documentId));

        disposables.add(noteDetailsView.createObservable()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onAbandonStarted)
                .subscribe(this::onAbandonSuccess, this::onAbandonError)
        );
    }

    private void onAbandonStarted(Disposable disp) throws Throwable {
        addToRequestQueue("document/abandon/{documentID}");
    }

    private void onAbandonSuccess(AbandonNoteResponse response) throws Throwable {
        removeFromRequestQueue("document/abandon/{documentID}");
        view.hideLoading();
    }

    private void onAbandonError(Throwable error) throws Throwable {
        // Only a RetrofitException produces a status message; handleError receives every error
        // with the abandon route.
        if (error instanceof RetrofitException) {
            view.showStatusMessage(DataUtils.getErrorMessage((RetrofitException) error));
        }
        handleError("document/abandon/{documentID}", error);
    }

    public void reviseNoteStructure() {
        if (checkNetwork(view)) {
            return;
        }

        // This uses the params last stored on noteDialogs, as openNoteEditor does just before
        // calling it.
        disposables.add(noteDialogs.reviseNote()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onReviseStarted)
                .subscribe(this::onReviseStructureLoaded, this::onReviseError)
        );
    }

    public void addDiagnosis(AddedDiagnosisItem item) {
        view.showAddedDiagnosis(item);
    }

    private void onSectionSaveStarted(org.reactivestreams.Subscription disposable) throws Throwable {
        // Signing stays off for as long as the merged section loads are running.
        setSigningEnabled(false);
        addToRequestQueue("document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}");
    }

    private void onSectionSaveComplete() throws Throwable {
        // doOnTerminate runs this after completion or error but not after disposal, and it
        // re-enables signing in both cases.
        view.hideDiagnosisList();
        setSigningEnabled(true);
        removeFromRequestQueue("document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}");
    }

    private void onSavedSectionGroupLoaded(CompNotesSectionGroupResponse response) throws Throwable {
        // This is called once per group, in arrival order. The empty placeholder from
        // onSectionGroupSaveError also arrives here and is applied only if hasChildren accepts it.
        if ((response != null) && hasChildren(response)) {
            applySectionGroup(response);
        }
    }

    private void onSavedSectionGroupError(Throwable error) throws Throwable {
        // Failures of single groups are already absorbed upstream, so this sees only errors that
        // escape that per-group recovery.
        if (error instanceof RetrofitException) {
            view.showNoteError(DataUtils.getErrorMessage((RetrofitException) error));
        }
    }

    /**
     * Returning a Single of an empty response keeps the merge going; the message is shown once for
     * each failed group.
     */
    private SingleSource onSectionGroupSaveError(Throwable error) throws Throwable {
        if (error instanceof RetrofitException) {
            view.showNoteError(DataUtils.getErrorMessage((RetrofitException) error));
        }
        return Single.just(new CompNotesSectionGroupResponse());
    }
}
