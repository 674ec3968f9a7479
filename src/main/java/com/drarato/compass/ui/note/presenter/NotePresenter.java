/*
 * Runs a note editing screen. It fetches the note's top-level section list, then fills each
 * section group through parallel requests that replace entries in children as they arrive. The
 * user's edits are held as SubmitNoteRequest objects in currentRequests. A ten-second timer saves
 * them when they differ from the last list sent. Signing goes through showLoading: for some note
 * types it first saves, then validates, then signs. While the sign is pending, the saving flag
 * blocks further saves. A revise mode redirects edits into snapshotRequests until resetForm adopts
 * them or saveNote drops them. The view calls in through the NoteActionsView overrides, and each
 * request stream reports its start and end to the shared RequestQueue.
 */
package com.drarato.compass.ui.note.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RequestQueue;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.SubmitNoteRequest;
import com.drarato.compass.network.response.locations.LocationsResponse;
import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.network.response.notes.CancelNoteResponse;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.network.response.notes.RefreshChiefComplaintResponse;
import com.drarato.compass.network.response.notes.SignNoteResponse;
import com.drarato.compass.network.response.notes.SubmitNoteResponse;
import com.drarato.compass.network.response.notes.ValidateMoreFrequentDialysisResponse;
import com.drarato.compass.network.response.notes.ValidateTcmNoteResponse;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase;
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.notes.task.CancelNoteTask;
import com.drarato.compass.ui.notes.task.HospitalizationSectionUseCase;
import com.drarato.compass.ui.notes.task.NotesStructureTask;
import com.drarato.compass.ui.notes.task.RefreshChiefComplaintUseCase;
import com.drarato.compass.ui.notes.task.RefreshNoteSectionTask;
import com.drarato.compass.ui.notes.task.ResumeNoteStructureTask;
import com.drarato.compass.ui.notes.task.SaveNoteTask;
import com.drarato.compass.ui.notes.task.SavedNoteSectionTask;
import com.drarato.compass.ui.notes.task.SectionGroupTask;
import com.drarato.compass.ui.notes.task.SignNoteTask;
import com.drarato.compass.ui.notes.task.ValidateMoreFrequentDialysisUseCase;
import com.drarato.compass.ui.notes.task.ValidateTcmNoteUseCase;
import com.drarato.compass.ui.notes.view.NoteActionsView;
import com.drarato.compass.ui.notes.view.TcmNoteView;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.model.TcmNoteValidationModel;
import com.drarato.compass.ui.patientdetails.requests.AbandonNoteRequest;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader;
import com.drarato.compass.ui.prescription.PrescriptionPresenter;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.DisposableUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.StringProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for the note editor. It loads a new note's structure or a saved note's document
 * structure, then each section group. Edits are kept as SubmitNoteRequest objects keyed by section
 * ID, saved on a schedule and on demand, and validated before signing. Each in-flight call is
 * tracked under its route template string. The same string must be used by addToRequestQueue,
 * removeFromRequestQueue, handleError, retryRequest and isSavingNote, or those lookups stop matching.
 */
public class NotePresenter extends PrescriptionPresenter implements NoteActionsView {

    /**
     * Top-level sections of the open note, filled by onNoteStructureLoaded or
     * onDocumentStructureLoaded. Slots are later replaced in place by applySectionGroup and
     * applyChiefComplaint as each group arrives. The save paths and setSigningEnabled do nothing
     * while it is null or empty.
     */
    public List<Child> children;
    protected final TcmNoteView view;
    protected final ReviseLegacyNoteLoader noteDialogs;
    protected final AbandonNoteRequest noteDetailsView;
    protected long documentId;
    protected String modalityType;
    protected int documentViewTypeId;
    protected boolean readOnly;
    /**
     * Shallow copy of children taken before any section group loads. fetchSectionGroups iterates
     * this copy, so it still sees the original entries after their slots in children have been
     * replaced.
     */
    protected List<Child> sectionChildren;
    protected int providerId;

    @NonNull
    private final NotesStructureTask noteStructureUseCase;
    @NonNull
    private final SignNoteTask signNoteUseCase;
    @NonNull
    private final SectionGroupTask noteSectionUseCase;
    @NonNull
    private final ResumeNoteStructureTask documentStructureUseCase;
    private final PreselectedLocationUseCase locationsUseCase;
    @NonNull
    private final SaveNoteTask saveNoteUseCase;
    @NonNull
    private final CancelNoteTask cancelNoteUseCase;
    @NonNull
    private final CompositeDisposable saveDisposables = new CompositeDisposable();
    @NonNull
    private final ValidateTcmNoteUseCase validateTcmNoteUseCase;
    @NonNull
    private final ValidateMoreFrequentDialysisUseCase validateDialysisUseCase;
    private final String patientId;
    private final AnalyticsTracker analyticsTracker;
    private final EpisodeOfCareFHIRId episodeOfCare;
    private final PriorNoteDialogFragment noteOperations;
    private final NoteOperationsDialogModel noteOperationsModel;
    private final int noteType;
    private final String TAG = NotePresenter.class.getName();
    private final boolean refreshEnabled;
    private final StringProvider stringProvider;
    /**
     * Set by setNoteText and returned by getDraftText; nothing else in this class reads it.
     */
    private String draftText;
    /**
     * Set by setLabel and returned by getSelectedLabel.
     */
    private String noteText;
    /**
     * Set to true by showLoading on the sign path and reset only in onSignNoteError. While it is
     * true, saveNoteIfChanged, saveAndValidateNote and openNoteSection return early. Finished or
     * failed timer saves then call showLoading again to resume the sign.
     */
    private boolean saving;
    @Nullable
    private SubmitNoteResponse lastSubmitResponse;
    /**
     * Text handed in by openNoteEditor. When it is non-null and noteType is 102, section group 133
     * loads through the hospitalization request instead of the plain section request.
     */
    private String sourceText;

    @NonNull
    private final SparseArrayCompat<SubmitNoteRequest> pendingRequests = new SparseArrayCompat<>();

    @NonNull
    private SparseArrayCompat<SubmitNoteRequest> currentRequests = new SparseArrayCompat<>();
    @NonNull
    private SparseArrayCompat<SubmitNoteRequest> snapshotRequests = new SparseArrayCompat<>();
    /**
     * When true, updateSection and selectChild work on snapshotRequests and leave currentRequests
     * and the children values untouched.
     */
    private boolean snapshotTaken = false;
    /**
     * While true, note types 102, 37 and 83 go through save and validation in showLoading before
     * signing. A passing validation sets it false; onSignNoteError sets it back to true.
     */
    private boolean saveEnabled = true;
    @NonNull
    private SparseArrayCompat<SubmitNoteRequest> requestBuffer = new SparseArrayCompat<>();
    @NonNull
    private List<SubmitNoteRequest> lastSavedRequests = new ArrayList<>();
    /**
     * Forces the first timer tick to save even if the request list already equals
     * lastSavedRequests.
     */
    private boolean firstSave = true;

    /**
     * Only stores its arguments. No request starts until openNoteEditor is called, and children
     * stays null until a structure response arrives.
     */
    public NotePresenter(Context context, NotesStructureTask noteStructureUseCase,
                         SignNoteTask signNoteUseCase,
                         SectionGroupTask noteSectionUseCase,
                         @NonNull ResumeNoteStructureTask documentStructureUseCase,
                         @NonNull ReviseLegacyNoteLoader noteDialogs,
                         PriorNoteDialogFragment noteOperations,
                         NoteOperationsDialogModel noteOperationsModel,
                         PreselectedLocationUseCase locationsUseCase,
                         SaveNoteTask saveNoteUseCase,
                         CancelNoteTask cancelNoteUseCase,
                         AbandonNoteRequest noteDetailsView,
                         ValidateTcmNoteUseCase validateTcmNoteUseCase,
                         ValidateMoreFrequentDialysisUseCase validateDialysisUseCase,
                         AnalyticsTracker analyticsTracker, boolean refreshEnabled,
                         boolean readOnly, String patientId,
                         final EpisodeOfCareFHIRId episodeOfCare, String modality, int noteType,
                         long documentId, int providerId, final StringProvider stringProvider, final
                         TcmNoteView view, final PageTracker performanceTracker,
                         final SchedulerTransformers schedulerTransformers) {

        super(context, performanceTracker, schedulerTransformers);

        this.view = view;
        this.noteStructureUseCase = noteStructureUseCase;
        this.signNoteUseCase = signNoteUseCase;
        this.noteSectionUseCase = noteSectionUseCase;
        this.documentStructureUseCase = documentStructureUseCase;
        this.noteDialogs = noteDialogs;
        this.noteOperations = noteOperations;
        this.noteOperationsModel = noteOperationsModel;
        this.locationsUseCase = locationsUseCase;
        this.saveNoteUseCase = saveNoteUseCase;
        this.cancelNoteUseCase = cancelNoteUseCase;
        this.noteDetailsView = noteDetailsView;
        this.validateTcmNoteUseCase = validateTcmNoteUseCase;
        this.validateDialysisUseCase = validateDialysisUseCase;
        this.analyticsTracker = analyticsTracker;
        this.refreshEnabled = refreshEnabled;
        this.readOnly = readOnly;
        this.patientId = patientId;
        this.episodeOfCare = episodeOfCare;
        this.documentId = documentId;
        this.noteType = noteType;
        this.stringProvider = stringProvider;
        this.modalityType = modality;
        this.providerId = providerId;
    }

    /**
     * Runs when the save in saveAndValidateNote starts. Signing stays off until handleSubmitResponse or
     * onErrorAndEnable turns it back on.
     */
    private void onRequestStarted(final Disposable disposable)
            throws Throwable {
        setSigningEnabled(false);
    }

    /**
     * Chooses the validation step. noteType 102 goes to validateTcmNote, and every other type, 37
     * and 83 included, goes to validateMoreFrequentDialysis.
     */
    private void startValidation() {
        if (102 == noteType) {
            validateTcmNote();
        } else {
            validateMoreFrequentDialysis();
        }
    }

    /**
     * Validates the document currently in documentId. An empty result list means it passed; see
     * onValidateTcmResult. If checkNetwork returns true, nothing is sent and no request state
     * changes.
     */
    private void validateTcmNote() {

        if (checkNetwork(view)) return;

        validateTcmNoteUseCase.setRequestValues(new ValidateTcmNoteUseCase.RequestValues(documentId));

        disposables.add(
                validateTcmNoteUseCase.buildObservable()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe(this::onValidateTcmStarted)
                        .doOnTerminate(this::onValidateTcmDone)
                        .subscribe(this::onValidateTcmResult, this::onSectionError));
    }

    /**
     * Skips responses whose return object is null. The per-request fallbacks in
     * onNoteStructureLoaded emit a bare response object instead of failing the merged stream.
     */
    private void handleSectionGroupResponse(CompNotesSectionGroupResponse response) throws Throwable {
        if (response.getReturnObject() != null) {
            applySectionGroup(response);
        }
    }

    /**
     * Called after the pre-sign save in saveAndValidateNote. It stores the response, copies server
     * document detail IDs into children and the pending requests, then starts validation. A null
     * response only re-enables signing.
     */
    private void handleSubmitResponse(SubmitNoteResponse response) throws Throwable {

        if (response != null) {

            lastSubmitResponse = response;
            applySubmitResults(children, response.getReturnObject());
            startValidation();

        } else {
            setSigningEnabled(true);
        }
    }

    /**
     * Fills today's date into the date sections of group 80 before signing. A top-level group 80
     * child with no sub-items is always given today's date, even if it already has a request. A
     * date picker child in group 80 that has a sub-item list only gets today's date when requests
     * has no entry for its section ID. The writes go through updateSection, so in revise mode they
     * land in snapshotRequests.
     */
    private void queueDefaultRequests(@NonNull final List<SubmitNoteRequest> requests,
                                      List<Child> children) {

        boolean defaultFound = false;
        for (Child child : children) {
            if (child.getSectionGroupID() != null && child.getSectionGroupID() == 80
                    && (child.getChildren() == null || child.getChildren().isEmpty())) {
                updateSection(child.getSectionID(),
                        DateUtils.getTodayShortDate(),
                        child.getNotNullDocumentDetailID(),
                        child.getModelRowID());
            } else if (child.getSectionGroupID() != null && child.getSectionGroupID() == 80
                    && child.getSectionControlTypeID() == ElementType.DatePicker.getValue() && child.getChildren() != null) {

                // Reset for each child so a match found for an earlier section cannot skip this
                // one.
                defaultFound = false;
                for (SubmitNoteRequest item : requests) {
                    if (item.getSectionID() == child.getSectionID()) {
                        defaultFound = true;
                        break;
                    }
                }

                if (defaultFound == false) {
                    updateSection(child.getSectionID(),
                            DateUtils.getTodayShortDate(),
                            child.getNotNullDocumentDetailID(),
                            child.getModelRowID());
                }
            }
        }
    }

    private void onError(Throwable e) throws Throwable {
        showError(e);
    }

    /**
     * Used where the failed call had turned signing off, so the refresh buttons and submit come
     * back on.
     */
    private void onErrorAndEnable(Throwable e) throws Throwable {
        showError(e);
        setSigningEnabled(true);
    }

    /**
     * Empties saveDisposables, then disposes the composite itself. After that, any disposable a
     * late timer tick hands to addSubscription is disposed on arrival instead of kept.
     */
    private void releaseSaveDisposables() {
        clearSubscriptions();
        DisposableUtils.disposeIfNotDisposed(saveDisposables);
    }

    /**
     * Linear search over the top-level children by section group ID. If no child matches, it logs
     * and returns 0, so the caller writes into the first slot.
     */
    private int findChildIndex(int attributeSequence) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getSectionGroupID() == attributeSequence) {
                return i;
            }
        }
        Logger.debug(TAG, "attributeSequence not found in document section");
        return 0;
    }

    /**
     * Runs when the save is subscribed, not when it completes. It registers the savenote key,
     * which isSavingNote checks.
     */
    private void onSaveNoteDone(final Disposable disposable) throws Throwable {
        addToRequestQueue("document/savenote/{documentID}");
    }

    /**
     * One tick of the ten-second timer. It skips in three cases: the request list equals the last
     * one sent (after the first save), a sign is pending, or a save is already in flight. Because
     * && binds tighter than ||, a pending sign or an in-flight save blocks even the first save.
     * Example: firstSave false, lists equal, saving false gives true || false || false, so it
     * skips. Otherwise it records the list and sends it, and onNoteSaved handles the result.
     */
    private Disposable saveNoteIfChanged(final long documentId, final List children, final Long
            intervalId) throws Throwable {

        requestBuffer = currentRequests;

        if (!firstSave && AndroidUtils.toList(requestBuffer).equals(lastSavedRequests) || saving || isSavingNote()) {
            // Returns an already-finished disposable so addSubscription always gets a non-null
            // value.
            return Observable.just(new SubmitNoteResponse()).subscribe();
        }

        firstSave = false;
        lastSavedRequests = AndroidUtils.toList(requestBuffer);

        saveNoteUseCase.setRequestValues(new SaveNoteTask.SaveNoteParams(AndroidUtils.toList(requestBuffer), documentId));

        // onErrorResumeNext turns a failed save into an empty response. The stream then still
        // reaches onNoteSaved, and onSaveNoteError only sees errors that onSaveError itself
        // throws.
        return saveNoteUseCase.buildRequest()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onSaveNoteDone)
                .onErrorResumeNext(this::onSaveError)
                .subscribe(response -> onNoteSaved(children, response), this::onSaveNoteError);
    }

    /**
     * Depth-first search of the section tree for the node that matches all three keys: section ID,
     * non-null document detail ID and model row ID. It returns the first match in pre-order, or
     * null if the whole tree has none.
     */
    private Child findChild(List<Child> children, int index, int docDetailId, String modelId) {

        Child result;

        if (!AndroidUtils.isNullOrEmpty(children)) {
            for (Child child : children) {
                if (child.getSectionID() == index && child.getNotNullDocumentDetailID() == docDetailId && child.getModelRowID().equals(modelId)) {
                    return child;
                } else {
                    result = findChild(child.getChildren(), index, docDetailId, modelId);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Retry target for the notesection key. It subscribes with whatever request values
     * noteSectionUseCase already holds, and each response goes through applySectionGroup.
     */
    private void loadNoteSection() {
        disposables.add(noteSectionUseCase.buildRequest()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe(this::onNoteSectionStarted)
                .subscribe(this::onNoteSectionLoaded, this::onNoteSectionError));
    }

    /**
     * Disables signing and marks the cancel request in flight. onCancelNoteDone clears the key on
     * both success and error.
     */
    private void onCancelStarted(final Disposable disposable) throws Throwable {

        setSigningEnabled(false);
        addToRequestQueue("document/cancel/patientMasterId/{patientMasterID}/documentViewTypeId/{documentViewTypeID}");
    }

    /**
     * Once size() reports 10 or more, clearSubscriptions runs before the new disposable is added.
     * This keeps saveDisposables from holding every scheduled save.
     */
    private void addSubscription(final Disposable disposable) throws Throwable {

        if (saveDisposables.size() >= 10) clearSubscriptions();
        saveDisposables.add(disposable);
    }

    private void onCancelNoteDone() throws Throwable {
        removeFromRequestQueue("document/cancel/patientMasterId/{patientMasterID}/documentViewTypeId/{documentViewTypeID}");
    }

    private void onNoteSectionRequested(final Disposable disposable) throws Throwable {
        addToRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");
    }

    private void onCancelNoteSuccess(CancelNoteResponse response) throws Throwable {
        view.hideLoading();
    }

    /**
     * End of a fetchSectionGroups batch. It runs on completion or error through doOnTerminate and
     * turns signing back on.
     */
    private void onNoteSectionDone() throws Throwable {

        removeFromRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");

        setSigningEnabled(true);
    }

    /**
     * Decides which section group a date change refreshes: 82 for note types 37, 40, 83 and 84,
     * and 149 for every other type.
     */
    private boolean isCertainNoteType(final int noteType) {
        return (noteType == 37 || noteType == 40
                || noteType == 83 || noteType == 84);
    }

    /**
     * True while a save registered by onSaveNoteDone has not yet been removed by onSaveError or
     * onNoteSaved. Saves made by openNoteSection and saveAndValidateNote never register the key,
     * so they are not seen here.
     */
    private boolean isSavingNote() {
        return RequestQueue.getInstance().isAPICallInProgress("document/savenote/{documentID}");
    }

    /**
     * Re-enables signing first, so a failed cancel leaves the screen usable. Only server errors
     * are shown to the user; any other error is just logged.
     */
    private void handleCancelError(Throwable e) throws Throwable {
        setSigningEnabled(true);
        if (e instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) e);
            view.showNoteError(DataUtils.getErrorMessage((RetrofitException) e));
        } else {
            Logger.debug(TAG, e.toString());
        }
    }

    private void onSectionGroupLoaded(CompNotesSectionGroupResponse response) throws Throwable {
        applySectionGroup(response);
    }

    private boolean isSnapshotTaken() {
        return snapshotTaken;
    }

    private void onNoteSectionStarted(final Disposable disposable) throws Throwable {
        addToRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");
    }

    private void onRefreshStarted(final Disposable disposable) throws Throwable {
        addToRequestQueue("document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{visitDate}");
    }

    private void handleSignError(Throwable e) throws Throwable {
        if (e instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) e);
            view.showNoteError(DataUtils.getErrorMessage((RetrofitException) e));
        } else {
            Logger.debug(TAG, e.toString());
        }
    }

    /**
     * Removes the notesection key before applying the group. An error instead goes to
     * onNoteSectionError, which hands the key to handleError for a possible retry.
     */
    private void onNoteSectionLoaded(CompNotesSectionGroupResponse response) throws Throwable {

        removeFromRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");

        applySectionGroup(response);
    }

    private void onRefreshDone() throws Throwable {
        removeFromRequestQueue("document/refreshednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}/{visitDate}");
    }

    private void onValidateDialysisStarted(final Disposable disposable) throws Throwable {

        addToRequestQueue("document/validatemorefrequentdialysis/{documentID}");
        setSigningEnabled(false);
        view.showProgress();
    }

    private void onNoteSectionError(Throwable e) throws Throwable {

        showError(e);
        handleError("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}", e);
    }

    private void onRefreshChiefComplaint(RefreshChiefComplaintResponse response) throws Throwable {
        applyChiefComplaint(response);
    }

    private void onValidateDialysisDone() throws Throwable {
        view.hideProgress();
        removeFromRequestQueue("document/validatemorefrequentdialysis/{documentID}");
    }

    private void onLocationsRequested(final Disposable disposable) throws Throwable {
        addToRequestQueue("usersetting/locations/{providerMasterID}");
    }

    private void handleRefreshError(Throwable e) throws Throwable {
        if (e instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) e);
            view.showNoteError(DataUtils.getErrorMessage((RetrofitException) e));
        } else {
            Logger.debug(TAG, e.toString());
        }
    }

    /**
     * A true return object means validation passed. It then turns off saveEnabled and calls
     * showLoading, which now takes the sign path. A false or missing result calls selectTab for
     * the tabs of groups 60 and 81, re-enables signing and shows the empty state.
     */
    private void onValidateDialysisResult(ValidateMoreFrequentDialysisResponse response) throws Throwable {

        if (response != null && response.getReturnObject()) {

            setSaveEnabled(false);
            showLoading();

        } else {
            resetRefreshButtons();

            setSigningEnabled(true);
            view.showEmptyState();
        }
    }

    /**
     * Caches the locations in AppSession only when the list is non-empty, so an empty reply leaves
     * any earlier cache untouched. The next structure load then asks again.
     */
    private void onLocationsLoaded(LocationsResponse response) throws Throwable {

        removeFromRequestQueue("usersetting/locations/{providerMasterID}");

        if (response != null) {
            final List<LocationsReturnObject> locations = response.getReturnObject();
            if (locations != null && !AndroidUtils.isNullOrEmpty(locations)) {
                AppSession.getInstance().setLocations(locations);
            }
        }
    }

    private void onNoteStructureRequested(final Disposable disposable) throws Throwable {
        addToRequestQueue("document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}");
    }

    private void onUpdateError(Throwable e) throws Throwable {
        showError(e);
        setSigningEnabled(true);
    }

    private void onLocationsError(Throwable e) throws Throwable {
        showError(e);
        handleError("usersetting/locations/{providerMasterID}", e);
    }

    /**
     * Sets up a new note. It reads the view type, document ID and children from the first section
     * detail, clears the child view, then requests every child whose control type is
     * SectionGroupID with a positive control type and group ID. The requests run in parallel, and
     * each response replaces its slot. Finally it loads locations if none are cached, shows the
     * list and starts the ten-second save timer.
     */
    private void onNoteStructureLoaded(PrescriptionResponse response) throws Throwable {

        removeFromRequestQueue("document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}");

        if (response != null) {
            documentViewTypeId = response.getReturnObject().getDocumentViewTypeID();
            documentId = response.getReturnObject().getDocumentID();
            children = response.getReturnObject().getSectionDetails().get(0).getChildren();
            // Taken before any group response can replace slots in children.
            sectionChildren = new ArrayList<>(children);
            view.showChildNotes(new ArrayList<>(), false);

            final List<Single<CompNotesSectionGroupResponse>> requests = new ArrayList<>();
            for (Child child : children) {
                child.setLoaded(false);

                if (child.getSectionControlTypeID() > 0 && child.getSectionGroupID() > 0 && ElementType.fromValue(child.getSectionControlTypeID()) == ElementType.SectionGroupID) {
                    // Only note type 102, section group 133, when openNoteEditor supplied text,
                    // uses the hospitalization request; every other group uses the plain section
                    // request.
                    if (noteType == 102
                            && child.getSectionGroupID() == 133 && sourceText != null) {
                        final HospitalizationSectionUseCase hospitalizationTask = ApiEndpoints.RequestFactory.getNoteSectionWithHospitalization();
                        hospitalizationTask.setRequestValues(new HospitalizationSectionUseCase.RequestValues(Integer.toString(documentViewTypeId), Integer.toString(child.getSectionGroupID()), modalityType, episodeOfCare.getEpisodeOfCareID(), Long.toString(documentId), Integer.toString(providerId), sourceText));
                        // Each request falls back to an empty response on error, so one failing
                        // group does not end Single.merge and cancel the others.
                        requests.add(hospitalizationTask.buildObservable().onErrorResumeNext(this::onSectionGroupFallback));
                    } else {
                        SectionGroupTask task = ApiEndpoints.RequestFactory.getNoteSection();
                        task.setRequestValues(new SectionGroupTask.SectionGroupParams(Integer.toString(documentViewTypeId), Integer.toString(child.getSectionGroupID()), modalityType, episodeOfCare.getEpisodeOfCareID(), Long.toString(documentId), Integer.toString(providerId)));
                        requests.add(task.buildRequest().onErrorResumeNext(this::onSectionFallback));
                    }
                }
            }

            // Single.merge yields a Flowable, so doOnSubscribe receives a Subscription here.
            // onSavedNoteSectionReady re-enables signing once every group has finished or the
            // merged stream has failed.
            disposables.add(Single.merge(requests)
                    .compose(config.applyFlowableSchedulers())
                    .doOnSubscribe(this::onNoteSectionRequest)
                    .doOnTerminate(this::onSavedNoteSectionReady)
                    .subscribe(this::handleSectionGroupResponse, this::onError));

            if (AndroidUtils.isNullOrEmpty(AppSession.getInstance().getLocations())) {
                loadLocations();
            }

            view.showChildList(documentViewTypeId, documentId, children);

            // For a new note the save timer always starts, whereas a saved document starts it only
            // when refreshEnabled is set.
            scheduleRefresh(documentId, children);
        }
    }

    /**
     * Turns signing off for the duration. onValidateTcmDone hides the progress and clears the key;
     * it does not turn signing back on.
     */
    private void onValidateTcmStarted(final Disposable disposable) throws Throwable {

        addToRequestQueue("document/validatetcmnote/{documentID}");
        setSigningEnabled(false);
        view.showProgress();
    }

    /**
     * Clears the savenote key before the fallback response moves on. If a sign was waiting,
     * showLoading is called again here, and onNoteSaved then also runs for the fallback response.
     */
    private ObservableSource<SubmitNoteResponse> onSaveError(Throwable throwable)
            throws Throwable {
        removeFromRequestQueue("document/savenote/{documentID}");

        if (saving) showLoading();
        return Observable.just(new SubmitNoteResponse());
    }

    private void onNoteStructureError(Throwable e) throws Throwable {
        showError(e);
        handleError("document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}", e);
    }

    private void onValidateTcmDone() throws Throwable {
        view.hideProgress();
        removeFromRequestQueue("document/validatetcmnote/{documentID}");
    }

    /**
     * Handles both a real save result and the empty fallback from onSaveError. It copies new
     * document detail IDs into the tree, then resumes a pending sign through showLoading.
     */
    private void onNoteSaved(List children, SubmitNoteResponse response)
            throws Throwable {

        removeFromRequestQueue("document/savenote/{documentID}");

        if (response != null) applySubmitResults(children, response.getReturnObject());

        if (saving) showLoading();
    }

    private void onDocumentStructureRequested(final Disposable disposable) throws Throwable {
        view.showProgress();
        addToRequestQueue("document/documentstructure/{documentViewTypeID}");
    }

    /**
     * An empty message list means the note passed. saveEnabled is then turned off and showLoading
     * signs. Otherwise each message becomes a TcmNoteValidationModel for the view. A null response
     * does nothing.
     */
    private void onValidateTcmResult(ValidateTcmNoteResponse response) throws Throwable {

        if (response != null) {
            if (response.getReturnObject().isEmpty()) {

                setSaveEnabled(false);
                showLoading();
            } else {

                List<TcmNoteValidationModel> validations = toValidationModels(response);
                view.showValidationErrors(validations);
            }
        }
    }

    private void onSaveNoteError(Throwable e) throws Throwable {

        showError(e);
        handleError("document/savenote/{documentID}", e);
    }

    /**
     * Sets up a saved note. It reads the view type and children, but documentId keeps the value it
     * already had. Every section-group child is shown at once through showChildDetail, then filled
     * by the saved-section requests. A failing request falls back to an empty response, and
     * onSectionGroupResponse ignores it because the empty response has no children.
     */
    private void onDocumentStructureLoaded(PrescriptionResponse response) throws Throwable {

        removeFromRequestQueue("document/documentstructure/{documentViewTypeID}");

        if (response != null) {
            documentViewTypeId = response.getReturnObject().getDocumentViewTypeID();
            children = response.getReturnObject().getSectionDetails().get(0).getChildren();
            sectionChildren = new ArrayList<>(children);
            view.showChildNotes(new ArrayList<>(), false);

            final List<Single<CompNotesSectionGroupResponse>> requests = new ArrayList<>();
            for (Child child : children) {
                child.setLoaded(false);
                view.showChildDetail(child);
                if (child.getSectionControlTypeID() > 0 && child.getSectionGroupID() > 0 && ElementType.fromValue(child.getSectionControlTypeID()) == ElementType.SectionGroupID) {
                    SavedNoteSectionTask savedNoteSectionTask = ApiEndpoints.RequestFactory.getSavedNoteSection();
                    savedNoteSectionTask.setRequestValues(new SavedNoteSectionTask.SavedNoteParams(Integer.toString(documentViewTypeId), Integer.toString(child.getSectionGroupID()), modalityType, Long.toString(documentId), Integer.toString(providerId)));
                    requests.add(savedNoteSectionTask.buildRequest()
                            .onErrorResumeNext(this::onSectionGroupFallbackNoop));
                }
            }

            // doOnTerminate runs onSavedSectionDone after all groups finish or the merged stream
            // fails, which re-enables signing and removes the savednotesection key.
            disposables.add(Single.merge(requests)
                    .compose(config.applyFlowableSchedulers())
                    .doOnSubscribe(this::onSavedSectionRequested)
                    .doOnTerminate(this::onSavedSectionDone)
                    .subscribe(this::onSectionGroupResponse, this::onSectionGroupError));

            if (AndroidUtils.isNullOrEmpty(AppSession.getInstance().getLocations())) {
                loadLocations();
            }

            // The save timer for a saved document only starts when the presenter was built with
            // refreshEnabled.
            if (refreshEnabled) {
                scheduleRefresh(documentId, children);
            }
        }
    }

    private void onSectionError(Throwable e) throws Throwable {
        showError(e);
        setSigningEnabled(true);
    }

    private void onDocumentStructureError(Throwable e) throws Throwable {
        showError(e);
        handleError("document/documentstructure/{documentViewTypeID}", e);
    }

    private void clearSubscriptions() {

        saveDisposables.clear();
    }

    /**
     * Shows the error and substitutes an empty response, so the other hospitalization and section
     * requests in the same merge carry on.
     */
    private SingleSource<CompNotesSectionGroupResponse> onSectionGroupFallback(Throwable e)
            throws Throwable {

        showError(e);
        return Single.just(new CompNotesSectionGroupResponse());
    }

    /**
     * For each saved item from the server, walks the whole tree and fills in document detail IDs.
     * A null or empty result list changes nothing.
     */
    private void applySubmitResults(List<Child> children, List<SubmitNoteResponse.ReturnObject> returnObject) {

        if (AndroidUtils.isNullOrEmpty(returnObject)) return;

        for (SubmitNoteResponse.ReturnObject item : returnObject) {
            applyDocumentDetailIds(children, item);
        }
    }

    private void onSignNoteRequested(final Disposable disposable) throws Throwable {

        addToRequestQueue("document/signnote/{documentID}/{episodeOfCareID}");
        setSigningEnabled(false);
        view.showProgress();
    }

    /**
     * Sends the cancel with the values navigateToPage last set. A retry through retryRequest
     * reuses those same values.
     */
    private void startCancel() {
        if (checkNetwork(view)) return;
        disposables.add(
                cancelNoteUseCase.buildRequest()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe(this::onCancelStarted)
                        .doOnTerminate(this::onCancelNoteDone)
                        .subscribe(this::onCancelNoteSuccess, this::handleCancelError));

    }

    /**
     * Takes a Subscription because Single.merge produces a Flowable.
     */
    private void onSavedSectionRequested(final Subscription subscription) throws Throwable {

        setSigningEnabled(false);
        addToRequestQueue("document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}");
    }

    /**
     * Only date picker children trigger a refresh. The chosen date is reformatted to
     * year-month-date and sent for the given section group. The returned group replaces its slot
     * through applyChiefComplaint. Any other control type sends nothing.
     */
    private void fetchDateDropdown(String selected, Child child, int sectionGroupId) {
        List<Observable<RefreshChiefComplaintResponse>> requests = new ArrayList<>();

        if (child.getSectionControlTypeID() == ElementType.DatePicker.getValue()) {

            final RefreshChiefComplaintUseCase refreshChiefComplaintTask = ApiEndpoints.RequestFactory.getRefreshedNoteSectionWithVisitDate();
            refreshChiefComplaintTask.setRequestValues(new RefreshChiefComplaintUseCase.RequestValues(Integer.toString(documentViewTypeId), Integer.toString(sectionGroupId), modalityType, episodeOfCare.getEpisodeOfCareID(), Long.toString(documentId), Integer.toString(providerId), DateUtils.reformatDate(selected, DateUtils.DatePattern.YEAR_MONTH_DATE)));
            requests.add(refreshChiefComplaintTask.buildObservable());

            disposables.add(
                    Observable.merge(requests)
                            .compose(config.applyObservableSchedulers())
                            .doOnSubscribe(this::onRefreshStarted)
                            .doOnTerminate(this::onRefreshDone)
                            .subscribe(this::onRefreshChiefComplaint, this::handleRefreshError));
        }
    }

    private void onSignNoteDone() throws Throwable {
        view.hideProgress();
        removeFromRequestQueue("document/signnote/{documentID}/{episodeOfCareID}");
    }

    /**
     * New-note load. There is no doOnTerminate; onNoteStructureLoaded removes the key on success
     * and onNoteStructureError hands it to handleError.
     */
    private void loadNoteStructure() {

        if (checkNetwork(view)) return;

        disposables.add(
                noteStructureUseCase.buildRequest()
                        .compose(config.applyObservableSchedulers())
                        .doOnSubscribe(this::onNoteStructureRequested)
                        .subscribe(this::onNoteStructureLoaded, this::onNoteStructureError));
    }

    private void onSavedSectionDone() throws Throwable {
        setSigningEnabled(true);
        removeFromRequestQueue("document/savednotesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{documentID}/{modalityTypeID}");
        view.hideDiagnosisList();
    }

    /**
     * Saved-note load. doOnTerminate hides the progress shown by onDocumentStructureRequested on
     * both success and error.
     */
    private void loadDocumentStructure() {

        if (checkNetwork(view)) return;

        disposables.add(
                documentStructureUseCase.buildRequest()
                        .compose(config.applyObservableSchedulers())
                        .doOnSubscribe(this::onDocumentStructureRequested)
                        .doOnTerminate(view::hideProgress)
                        .subscribe(this::onDocumentStructureLoaded, this::onDocumentStructureError));
    }

    /**
     * Success leaves saving set to true, so the timer and the save paths keep skipping until
     * onSignNoteError resets it.
     */
    private void onSignNoteResponse(SignNoteResponse response) throws Throwable {
        if (response != null) {
            view.showNoteSaved();
            setSigningEnabled(true);
        }
    }

    /**
     * Uses io and main thread schedulers directly rather than the shared config transformers. The
     * request values come from showLoading, so this must follow setRequestValues there, or a retry
     * resends the previous values.
     */
    private void signNote() {
        if (checkNetwork(view)) {
            return;
        }
        disposables.add(signNoteUseCase.buildRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onSignNoteRequested)
                .doOnTerminate(this::onSignNoteDone)
                .subscribe(this::onSignNoteResponse, this::onSignNoteError));
    }

    /**
     * Requires a non-null return message and a first child in the first return object before
     * replacing a slot in children.
     */
    private void onSectionGroupResponse(final CompNotesSectionGroupResponse response) throws Throwable {
        if (response != null && response.getReturnMessage() != null && hasChildren(response)) {
            applySectionGroup(response);
        }
    }

    /**
     * First leg of signing for note types 102, 37 and 83. If nothing changed since the last save,
     * it validates straight away. Otherwise it saves, and handleSubmitResponse validates
     * afterwards. lastSavedRequests is updated before the request, so the timer treats this list
     * as sent.
     */
    private void saveAndValidateNote() {
        if (checkNetwork(view)) {
            return;
        }

        if (saving || AndroidUtils.isNullOrEmpty(children)) {
            return;
        }

        requestBuffer = currentRequests;

        if (AndroidUtils.toList(requestBuffer).equals(lastSavedRequests)) {
            startValidation();
        } else {
            lastSavedRequests = AndroidUtils.toList(requestBuffer);
            saveNoteUseCase.setRequestValues(new SaveNoteTask.SaveNoteParams(AndroidUtils.toList(requestBuffer), documentId));
            // retry(3) resubscribes up to three times, so there are at most four attempts before
            // onErrorAndEnable re-enables signing.
            disposables.add(saveNoteUseCase.buildRequest()
                    .retry(3)
                    .compose(config.applyObservableSchedulers())
                    .doOnSubscribe(this::onRequestStarted)
                    .subscribe(this::handleSubmitResponse, this::onErrorAndEnable));
        }
    }

    /**
     * Clears saving and turns saveEnabled back on. The next showLoading for types 102, 37 and 83
     * then repeats save and validation before signing again.
     */
    private void onSignNoteError(Throwable e) throws Throwable {

        saving = false;

        view.showStatusMessage(contextRef.get().getString(R.string.sign_note_failed_message));

        setSigningEnabled(true);
        setSaveEnabled(true);
    }

    /**
     * Server errors show their message; every error is logged. Signing is re-enabled by
     * onSavedSectionDone through doOnTerminate, not here.
     */
    private void onSectionGroupError(Throwable t)
            throws Throwable {

        if (t instanceof RetrofitException) {
            RetrofitException ex = (RetrofitException) t;

            view.showNoteError(DataUtils.getErrorMessage(ex));
        }

        Logger.debug(TAG, t.toString());
    }

    /**
     * Calls selectTab for each top-level child in section group 60 or 81, in list order. Children
     * with a null group ID are skipped.
     */
    private void resetRefreshButtons() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getSectionGroupID() != null &&
                    (60 == children.get(i).getSectionGroupID()
                            || 81 == children.get(i).getSectionGroupID())) {

                view.selectTab(i);
            }
        }
    }

    private SingleSource<CompNotesSectionGroupResponse> onSectionFallback(Throwable e)
            throws Throwable {

        showError(e);
        return Single.just(new CompNotesSectionGroupResponse());
    }

    /**
     * Turns signing off only when the caller passes true. openNoteSection passes its isWorkenvNote
     * flag here.
     */
    private void onRefreshRequested(boolean revise, final Disposable disposable) throws Throwable {

        if (revise) setSigningEnabled(false);
    }

    /**
     * Matches nodes that still have document detail ID 0 to a server item with a non-zero ID and
     * the same model row ID. It writes the ID on the node and on that section's request in
     * requestBuffer, or else in pendingRequests. Example: a node with ID 0 and model row "a" meets
     * an item with ID 55 and row "a", so both become 55. Sub-items are searched for every node,
     * matched or not.
     */
    private void applyDocumentDetailIds(List<Child> children, SubmitNoteResponse.ReturnObject item) {
        for (Child child : children) {
            if (child.getNotNullDocumentDetailID() == 0 && item.getDocumentDetailID() != 0 && item.getModelRowID().contentEquals(child.getModelRowID())) {
                child.setDocumentDetailID(item.getDocumentDetailID());
                final int index = child.getSectionID();

                if (requestBuffer.containsKey(index)) {
                    requestBuffer.get(index).setDocumentDetailID(item.getDocumentDetailID());
                } else if (pendingRequests.containsKey(index)) {
                    pendingRequests.get(index).setDocumentDetailID(item.getDocumentDetailID());
                }
            }
            if (child.getChildren().size() > 0) {
                applyDocumentDetailIds(child.getChildren(), item);
            }
        }
    }

    private SingleSource<CompNotesSectionGroupResponse> onSectionGroupFallbackNoop(Throwable e)
            throws Throwable {

        showError(e);
        return Single.just(new CompNotesSectionGroupResponse());
    }

    /**
     * Continues a save started by openNoteSection. When isRefresh is set and a response came back,
     * it applies IDs and refetches the section groups; fetchSectionGroups then re-enables signing
     * when it ends. Otherwise it re-enables signing at once.
     */
    private void onSubmitResponse(boolean isRefresh, SubmitNoteResponse response) throws Throwable {
        if (!isRefresh || response == null) {
            setSigningEnabled(true);
        } else {
            lastSubmitResponse = response;
            applySubmitResults(children, response.getReturnObject());
            fetchSectionGroups(documentId);
        }
    }

    private void onNoteSectionRequest(final Subscription subscription) throws Throwable {
        setSigningEnabled(false);
        addToRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");
    }

    private void onSubmitError(Throwable e) throws Throwable {

        showError(e);
        setSigningEnabled(true);
    }

    /**
     * Refetches every section group from sectionChildren except 85, 82, 149, 146 and 134. The
     * first three are the groups fetchDateDropdown refreshes on a date change; showTitle writes
     * into the last two. Observable.merge stops at the first failing request, and handleSignError
     * reports it.
     */
    private void fetchSectionGroups(long documentId) {

        view.setSubmitEnabled(true);
        final List<Observable<CompNotesSectionGroupResponse>> tasks = new ArrayList<>();
        for (Child child : sectionChildren) {
            if (child.getSectionControlTypeID() > 0
                    && child.getSectionGroupID() > 0
                    && child.getSectionGroupID() != 85
                    && child.getSectionGroupID() != 82
                    && child.getSectionGroupID() != 149
                    && child.getSectionGroupID() != 146
                    && child.getSectionGroupID() != 134
                    && ElementType.fromValue(child.getSectionControlTypeID()) == ElementType.SectionGroupID) {

                final RefreshNoteSectionTask task = ApiEndpoints.RequestFactory.getRefreshedNoteSection();
                task.setRequestValues(new RefreshNoteSectionTask.RefreshNoteParams(Integer.toString(documentViewTypeId), Integer.toString(child.getSectionGroupID()), modalityType, episodeOfCare.getEpisodeOfCareID(), Long.toString(documentId), Integer.toString(providerId)));
                tasks.add(task.buildRequest());
            }
        }

        disposables.add(Observable.merge(tasks)
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onNoteSectionRequested)
                .doOnTerminate(this::onNoteSectionDone)
                .subscribe(this::onSectionGroupLoaded, this::handleSignError));

        if (AndroidUtils.isNullOrEmpty(AppSession.getInstance().getLocations())) {
            loadLocations();
        }
    }

    /**
     * Depth-first walk below child. At each level, the first item with the given control type gets
     * its dropdown flag and the loop breaks, so later siblings at that level are not visited.
     * Items that do not match are searched recursively, with the item as the new parent.
     */
    private void setChildEnabled(@NonNull final Child child, final int controlTypeID,
                                 final boolean isEnabled) {

        for (Child item : child.getChildren()) {
            if (item.getSectionControlTypeID() == controlTypeID) {
                if (controlTypeID == ElementType.DatePicker.getValue()) {
                    // A date picker whose direct parent is in section group 133 stays enabled even
                    // when isEnabled is false, for example when readOnly is set.
                    boolean priorNoteVisitDateDisabled =
                            child.getSectionGroupID() != null
                                    && child.getSectionGroupID() == 133;

                    item.setVisitDateDropdownEnabled(priorNoteVisitDateDisabled
                            || isEnabled);
                } else if (controlTypeID == ElementType.LocationPicker.getValue()) {
                    item.setLocationDropdownEnabled(isEnabled);
                }
                break;
            } else {
                setChildEnabled(item, controlTypeID, isEnabled);
            }
        }
    }

    /**
     * End of the new-note group batch. It pairs with onNoteSectionRequest: it re-enables signing
     * and clears the notesection key.
     */
    private void onSavedNoteSectionReady() throws Throwable {

        setSigningEnabled(true);
        removeFromRequestQueue("document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}");

        view.hideDiagnosisList();
    }

    /**
     * Validation for every note type except 102. A true return object means it passed; see
     * onValidateDialysisResult.
     */
    private void validateMoreFrequentDialysis() {

        if (checkNetwork(view)) return;

        validateDialysisUseCase.setRequestValues(new ValidateMoreFrequentDialysisUseCase.RequestValues(documentId));

        disposables.add(
                validateDialysisUseCase.buildObservable()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe(this::onValidateDialysisStarted)
                        .doOnTerminate(this::onValidateDialysisDone)
                        .subscribe(this::onValidateDialysisResult, this::onUpdateError));
    }

    @Override
    public PageTracker getPageTracker() {
        return pageTracker;
    }

    /**
     * Makes the revise-mode edits current. The snapshot is cloned into currentRequests, each
     * edited value is written back to the matching node found by findChild, and revise mode then
     * ends with an empty snapshot.
     */
    @Override
    public void resetForm() {

        currentRequests = snapshotRequests.clone();

        for (SubmitNoteRequest req : AndroidUtils.toList(snapshotRequests)) {
            final Child child = findChild(children, req.getSectionID(), req.getDocumentID(), req.getModelRowID());
            if (child != null) child.setValue(req.getValue());
        }

        snapshotRequests.clear();
        snapshotTaken = false;
    }

    /**
     * Writes noteTitle into every AdditionalDiagnosis item directly under top-level groups 146 and
     * 134. For each item written, it triggers a save with refresh and redraws the list.
     */
    @Override
    public void showTitle(final String noteTitle) {

        for (final Child child : children) {
            // Update response to newly added diagnosis description.
            if (child.getSectionGroupID() == 146
                    || child.getSectionGroupID() == 134) {

                for (final Child item : child.getChildren()) {
                    if (item.getSectionControlTypeID() == ElementType.AdditionalDiagnosis.getValue()) {
                        updateSection(item.getSectionID(), noteTitle, item.getNotNullDocumentDetailID(),
                                item.getModelRowID());

                        openNoteSection(NoteSummaryFragment.NoteAction.SaveNote, true, true);
                        refreshView();
                    }
                }
            }
        }
    }

    @Override
    public void setNoteText(String noteText) {
        this.draftText = noteText;
    }

    @Override
    public void setLabel(String text) {
        this.noteText = text;
    }

    /**
     * Starts or ends revise mode. The snapshot is always re-cloned from currentRequests, so
     * entering revise mode starts from the current edits.
     */
    @Override
    public void setRevised(boolean isRevised) {

        snapshotTaken = isRevised;
        snapshotRequests = currentRequests.clone();
    }

    /**
     * Despite its name, it toggles the refresh button of each top-level child that has a
     * RightButton item among its direct sub-items. The submit control and loading indicator get
     * the same flag. Nothing happens while children is empty, so calls made before the structure
     * loads are lost.
     */
    @Override
    public void setSigningEnabled(boolean isEnabled) {

        if (!AndroidUtils.isNullOrEmpty(children)) {
            for (int i = 0; i < children.size(); i++) {
                final Child child = children.get(i);
                for (Child item : child.getChildren()) {
                    if (item.getSectionControlTypeID() == ElementType.RightButton.getValue()) {
                        child.setRefreshButtonEnabled(isEnabled);
                        view.updateChild(i, child);
                        break;
                    }
                }
            }

            view.setSubmitEnabled(isEnabled);
            view.setLoadingVisible(isEnabled);
        }
    }

    public String getDraftText() {
        return draftText;
    }


    /**
     * Fetches locations for the session's user. The usersetting key is added on subscribe and
     * removed in onLocationsLoaded, or passed to handleError on failure.
     */
    public void loadLocations() {

        if (checkNetwork(view)) return;

        locationsUseCase.setRequestValues(new PreselectedLocationUseCase.PreselectedLocationParams(AppSession.getInstance().getUserId()));
        disposables.add(locationsUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe(this::onLocationsRequested)
                .subscribe(this::onLocationsLoaded, this::onLocationsError));
    }

    /**
     * Wraps each validation message in its own model, in server order.
     */
    public List<TcmNoteValidationModel> toValidationModels(ValidateTcmNoteResponse response) {

        List<TcmNoteValidationModel> validations = new ArrayList<>();
        for (String item : response.getReturnObject()) {
            validations.add(new TcmNoteValidationModel(item));
        }

        return validations;
    }

    /**
     * Entry point for signing. Note types 102, 37 and 83 first go through saveAndValidateNote and
     * validation. Validation success turns saveEnabled off and calls back here, which then takes
     * the sign path. On the sign path, saving is set. If a save is still in flight, signing waits
     * with the progress shown, and onSaveError or onNoteSaved calls back here.
     */
    @Override
    public void showLoading() {
        if ((102 == noteType || 37 == noteType || 83 == noteType)
                && saveEnabled) {
            saveAndValidateNote();
        } else {
            // Set before the in-flight check, so a finishing timer save sees the pending sign and
            // calls back here.
            saving = true;
            // A timer save is still running. Signing waits with the progress shown, and no sign
            // request is built yet.
            if (isSavingNote()) {
                setSigningEnabled(false);
                view.showProgress();
                return;
            }
            // The defaults must be queued before the sign parameters read currentRequests, or the
            // date sections of group 80 would be left out.
            queueDefaultRequests(AndroidUtils.toList(currentRequests), children);
            signNoteUseCase.setRequestValues(new SignNoteTask.SignNoteParams(AndroidUtils.toList(currentRequests), documentId, episodeOfCare.getEpisodeOfCareID()));
            signNote();
        }
    }

    /**
     * Only RetrofitException has a server message; any other error shows the fixed "network_error"
     * text. Every error is logged.
     */
    protected void showError(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            view.showStatusMessage(DataUtils.getErrorMessage((RetrofitException) throwable));
        } else {
            view.showStatusMessage("network_error");
        }
        Logger.debug(TAG, throwable.toString());
    }

    /**
     * Saves on demand. It returns early when offline, signing, a timer save is running or no
     * structure is loaded. It saves when the requests changed or the action is anything other than
     * RefreshNote. An unchanged RefreshNote with isRefresh set only refetches the groups, and an
     * unchanged RefreshNote without isRefresh does nothing.
     */
    @SuppressLint("CheckResult")
    @Override
    public void openNoteSection(NoteSummaryFragment.NoteAction noteAction, boolean isRefresh, boolean isWorkenvNote) {

        if (checkNetwork(view) || saving || isSavingNote() || AndroidUtils.isNullOrEmpty(children)) {
            return;
        }

        requestBuffer = currentRequests;

        if (!AndroidUtils.toList(requestBuffer).equals(lastSavedRequests) || !NoteSummaryFragment.NoteAction.RefreshNote.equals(noteAction)) {

            lastSavedRequests = AndroidUtils.toList(requestBuffer);
            saveNoteUseCase.setRequestValues(new SaveNoteTask.SaveNoteParams(AndroidUtils.toList(requestBuffer), documentId));
            saveNoteUseCase.buildRequest()
                    .retry(3)
                    .compose(config.applyObservableSchedulers())
                    .doOnSubscribe(disposable -> onRefreshRequested(isWorkenvNote, disposable))
                    .subscribe(response -> onSubmitResponse(isRefresh, response), this::onSubmitError);

        } else if (isRefresh) {
            fetchSectionGroups(documentId);
        }
    }

    /**
     * Save disposables are released first, then the base class releases its own.
     */
    @Override
    public void release() {
        releaseSaveDisposables();
        super.release();
    }

    @Override
    public void setSaveEnabled(boolean isEnabled) {
        this.saveEnabled = isEnabled;
    }

    /**
     * The network check runs once, when the timer is set up. Ticks run on a new thread and then
     * switch to the main thread, so saveNoteIfChanged always sees presenter state there. The
     * timer's own disposable goes into disposables, while each save it starts goes into
     * saveDisposables through addSubscription.
     */
    public void scheduleRefresh(final long documentId, @NonNull final List<Child> children) {

        if (checkNetwork(view)) return;

        disposables.add(Observable.interval(10L, TimeUnit.SECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(intervalId -> saveNoteIfChanged(documentId, children, intervalId))
                .subscribe(this::addSubscription));
    }

    /**
     * Replays a failed call by the same key that handleError received. Keys without a case, such
     * as savenote, savednotesection and refreshednotesection, fall to default and nothing is
     * retried.
     */
    @Override
    public void retryRequest(@NonNull String requestKey) {
        switch (requestKey) {
            case "document/notestructure/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{modalityTypeID}":
                loadNoteStructure();
                break;
            case "usersetting/locations/{providerMasterID}":
                loadLocations();
                break;
            case "document/notesection/{documentViewTypeID}/{sectionGroupID}/{patientMasterID}/{episodeOfCareID}/{documentID}/{modalityTypeID}":
                loadNoteSection();
                break;
            case "document/validatetcmnote/{documentID}":
                validateTcmNote();
                break;
            case "document/validatemorefrequentdialysis/{documentID}":
                validateMoreFrequentDialysis();
                break;
            case "document/documentstructure/{documentViewTypeID}":
                loadDocumentStructure();
                break;
            case "document/signnote/{documentID}/{episodeOfCareID}":
                signNote();
                break;
            case "document/cancel/patientMasterId/{patientMasterID}/documentViewTypeId/{documentViewTypeID}":
                startCancel();
                break;
            default:
                break;
        }
    }

    /**
     * Records one section edit. A null value is ignored. In revise mode, only snapshotRequests is
     * changed. Otherwise the request goes into currentRequests, the matching node gets the raw
     * value, and a date picker also refreshes two groups through fetchDateDropdown.
     */
    @Override
    public void updateSection(int sectionId, String value, int documentDetailId, String modelRowId) {
        if (value != null) {
            // The regex matches a literal backslash followed by n, so a stored "a\nb" typed as
            // text becomes "a", newline, "b" in the request, while the node keeps the unconverted
            // value.
            final SubmitNoteRequest request = new SubmitNoteRequest.Builder()
                    .sectionID(sectionId)
                    .documentDetailID(documentDetailId)
                    .modelRowID(modelRowId)
                    .value(value.replaceAll("\\\\n", "\n"))
                    .valueDate(DateUtils.getIsoTimestamp())
                    .build();

            if (isSnapshotTaken()) {
                snapshotRequests.append(sectionId, request);

            } else {
                currentRequests.append(sectionId, request);
                final Child child = findChild(children, sectionId, documentDetailId, modelRowId);
                if (child != null) {
                    child.setValue(value);

                    // Example: with noteType 37, a date change refreshes groups 82 and 85; with
                    // noteType 102, groups 149 and 85.
                    fetchDateDropdown(value, child, isCertainNoteType(noteType) ? 82 : 149);
                    fetchDateDropdown(value, child, 85);
                }
            }
        }
    }

    /**
     * True only when the return object list has a first entry with a non-empty child list and a
     * non-null first child. applySectionGroup and onSectionGroupResponse read exactly that child.
     */
    protected boolean hasChildren(CompNotesSectionGroupResponse response) {

        final List<CompNotesSectionGroupResponse.ReturnObject> obj = response.getReturnObject();

        final int size = obj.size();
        if (size > 0) {

            final List<Child> children = obj.get(0).getChildren();
            if (AndroidUtils.isNullOrEmpty(children)) {
                return false;
            }
            final Child firstChild = children.get(0);

            return firstChild != null;
        }

        return false;
    }

    /**
     * Leaves revise mode and drops the edits collected in the snapshot. setRevised(false) then
     * re-clones the snapshot from currentRequests, which stays unchanged.
     */
    @Override
    public void saveNote() {
        snapshotRequests.clear();
        snapshotTaken = false;
        setRevised(false);
    }

    public void setNoteDetails(final AddedDiagnosesStore data) {
        view.showPatientNote(data);
    }

    @Override
    public Child resolveChild(final Child child) {

        return child.getChildFromList(child, children);
    }

    /**
     * Returns the pending edit value for the section, or null when the section has no request.
     */
    @Override
    @Nullable
    public String getSectionName(int sectionId) {

        final SubmitNoteRequest request = currentRequests.get(sectionId);
        if (request != null) return request.getValue();
        return null;
    }

    /**
     * Puts the refreshed group into the slot of the child with the same section group ID. Unlike
     * applySectionGroup, it does not change the refresh button or dropdown flags.
     */
    protected void applyChiefComplaint(final RefreshChiefComplaintResponse response) {

        if (response != null && response.getReturnObject().size() > 0) {
            final Child child = response.getReturnObject().get(0).getChildren().get(0);
            if (child != null) {
                final int index = findChildIndex(child.getSectionGroupID());
                children.set(index, child);
                child.setLoaded(true);
                view.updateChild(index, child);
            }
        }
    }

    /**
     * Re-enables signing and refresh after a timeout so the user can try again.
     */
    @Override
    public void onTimeout() {
        setSigningEnabled(true);
    }

    /**
     * Depth-first, pre-order list of every descendant whose section ID has a request in
     * currentRequests. A node is listed before its own matching sub-items.
     */
    @Override
    @NonNull
    public List<Child> getChildList(@NonNull final Child child) {

        final List<Child> result = new ArrayList<>();

        for (Child item : child.getChildren()) {
            if (currentRequests.indexOfKey(item.getSectionID()) >= 0) {
                result.add(item);
            }
            result.addAll(getChildList(item));
        }

        return result;
    }

    /**
     * Puts the first returned child into the slot for its section group ID. It turns that group's
     * refresh button off if it has a RightButton item, enables date pickers unless readOnly, and
     * always disables location pickers. The group is then marked loaded and redrawn.
     */
    protected void applySectionGroup(CompNotesSectionGroupResponse response) {
        if (response != null && hasChildren(response) && response.getReturnObject().size() > 0) {
            final Child child = response.getReturnObject().get(0).getChildren().get(0);
            if (child != null) {
                final int index = findChildIndex(child.getSectionGroupID());
                children.set(index, child);

                for (Child item : child.getChildren()) {
                    if (item.getSectionControlTypeID() == ElementType.RightButton.getValue()) {
                        child.setRefreshButtonEnabled(false);
                    }
                }
                // Date pickers follow readOnly, except under group 133, where setChildEnabled
                // keeps them on.
                setChildEnabled(child, ElementType.DatePicker.getValue(), !readOnly);

                setChildEnabled(child, ElementType.LocationPicker.getValue(), false);

                child.setLoaded(true);
                view.updateChild(index, child);
            }
        }
    }

    @Override
    public String getSelectedLabel() {
        return noteText;
    }

    /**
     * Sets the cancel parameters from its arguments and starts the cancel request. It is not a
     * navigation step in this class.
     */
    @Override
    public void navigateToPage(int pageIndex, final int noteId) {
        cancelNoteUseCase.setRequestValues(new CancelNoteTask.CancelNoteParams(pageIndex, noteId));
        startCancel();
    }

    @Override
    public void refreshView() {
        view.showChildNotes(children, true);
    }

    /**
     * Entry point that must run before editing. A saved note loads its document structure and a
     * new note loads a fresh structure. The text is stored first so the new-note load can pass it
     * to the hospitalization request. The documentId argument is only passed on to the saved-note
     * request and does not replace the field.
     */
    @Override
    public void openNoteEditor(int localId, long documentId, String patientMasterId, boolean isSaved, boolean isOverflow, String documentViewType, String noteTextParam) {
        sourceText = noteTextParam;
        if (isSaved) {
            documentStructureUseCase.setRequestValues(new ResumeNoteStructureTask.ResumeNoteParams(Integer.toString(localId), Long.toString(documentId), Integer.toString(providerId)));
            loadDocumentStructure();
        } else {
            noteStructureUseCase.setRequestValues(new NotesStructureTask.NotesStructureParams(localId, patientMasterId, episodeOfCare.getEpisodeOfCareID(), providerId));
            loadNoteStructure();
        }
    }

    /**
     * Clears a section's edit. Multi- and single-selection items are then written back as "false"
     * through updateSection, so they end with a "false" request rather than none. Outside revise
     * mode, every sub-item is cleared recursively; in revise mode only this node is handled.
     */
    @Override
    public void selectChild(@NonNull Child child) {

        if (isSnapshotTaken()) {
            snapshotRequests.remove(child.getSectionID());
            if (child.getSectionControlTypeID() == ElementType.MultiSelectionItem.getValue()
                    || child.getSectionControlTypeID() == ElementType.SingleSelectionItem.getValue()) {
                updateSection(child.getSectionID(), "false", child.getNotNullDocumentDetailID(), child.getModelRowID());
            }
        } else {
            currentRequests.remove(child.getSectionID());
            if (child.getSectionControlTypeID() == ElementType.MultiSelectionItem.getValue()
                    || child.getSectionControlTypeID() == ElementType.SingleSelectionItem.getValue()) {
                updateSection(child.getSectionID(), "false", child.getNotNullDocumentDetailID(), child.getModelRowID());
            }

            // Clear the nested items as well.
            for (Child item : child.getChildren()) {
                selectChild(item);
            }
        }
    }
}
