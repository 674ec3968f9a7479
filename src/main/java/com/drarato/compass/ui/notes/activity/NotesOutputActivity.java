/*
 * Shows one signed note, its revision history and its revise and void actions, all driven by a
 * DocumentHistoryPresenter that calls back into this activity's view methods. onCreate reads the
 * note summary and patient context from the intent extras, binds the views, and asks the presenter
 * to show the signed notes. Picking a revision reloads the body through the presenter, and edit
 * and delete stay enabled only when the summary is editable and the pick is the first revision.
 * Edit and delete open a PriorNoteDialogFragment with a void or revise presenter that receives
 * this activity as its views. Its callbacks either launch an editor or finish with result 510.
 */
package com.drarato.compass.ui.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.featureflags.NoteTypeCodes;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.notes.NotesOutputResponse;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.notes.notes.NoteActivity;
import com.drarato.compass.notes.notes.operations.VoidNote;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.adapters.RevisionHistoryAdapter;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.note.presenter.DocumentHistoryPresenter;
import com.drarato.compass.ui.notes.view.NotesDetailView;
import com.drarato.compass.ui.notes.view.RevisionListener;
import com.drarato.compass.ui.notes.view.RevisionsView;
import com.drarato.compass.ui.patientdetails.contracts.MessageView;
import com.drarato.compass.ui.patientdetails.contracts.NoteActionView;
import com.drarato.compass.ui.patientdetails.diagnoses.ReviseNoteDialogPresenter;
import com.drarato.compass.ui.patientdetails.diagnoses.VoidNotePresenter;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader;
import com.drarato.compass.ui.patientdetails.requests.VoidNoteLoader;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.ContextStringProvider;

/**
 * Displays a signed note's body together with its revision history and revise/void actions.
 */
public class NotesOutputActivity extends BaseActivity implements RevisionsView,
        RevisionListener,
        NoteActionView,
        MessageView {
    /**
     * Used both to look up and to show the operations dialog, so a dialog still attached under
     * this tag is removed before a new one is shown.
     */
    public static final String fragmentTag = NotesOutputActivity.class.getName();
    /**
     * Declared as NotesDetailView but holds the DocumentHistoryPresenter built in onCreate;
     * onRevisionLoaded uses it to fetch a revision's body.
     */
    private NotesDetailView presenter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView notesOutputTv;
    private LinearLayout noRecordsLayout;
    // revision history views
    private RecyclerView revisionsRecyclerView;
    private RevisionHistoryAdapter revisionsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView revisionsHeaderTv;
    private LinearLayout revisionsLayout;
    /**
     * Starts collapsed; toggleRevisionsList flips it on each header tap and on each revision pick.
     */
    private boolean revisionsExpanded = false;
    // note operations views
    private TextView physicianNameTv;
    private TextView noteDateTv;
    private TextView noteInformationTv;
    private ImageView editImageView;
    private ImageView deleteImageView;
    private PriorNoteDialogFragment noteOperationsDialog;
    private RevisionsHistoryOutputResponse revisionsResponse;
    private SignedNoteSummaries noteSummaries;
    private ScrollView scrollView;
    /**
     * Starts true, so before any revision is picked the edit and delete buttons depend only on the
     * summary's isEditable flag.
     */
    private boolean isLatestNote = true;
    private ListItem patientItem;
    private String patientMasterId;
    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;
    private DialysisScheduleReturnObject dialysisInfo;
    /**
     * Holds -1 when the caller put no modality_type_id extra; it is passed on unchanged to the
     * note editors.
     */
    private int modalityTypeId;

    /**
     * Starts this activity for a result from {@code fragment} to show {@code noteSummaries}.
     */
    public static void start(@NonNull Activity context,
                             Fragment fragment,
                             SignedNoteSummaries noteSummaries,
                             ListItem patientItem,
                             String patientMasterId,
                             EpisodeOfCareFHIRId episodeOfCare, DialysisScheduleReturnObject dialysisScheduleReturnObject, int modalityTypeId) {
        // These extra keys must match the keys read in onCreate, or those fields come back null or
        // -1.
        Intent intent = new Intent(context, NotesOutputActivity.class);
        intent.putExtra("signed_note_summaries", noteSummaries);
        intent.putExtra("patient_object", patientItem);
        intent.putExtra("patient_master_id", patientMasterId);
        intent.putExtra("episode_of_care", episodeOfCare);
        intent.putExtra("dialysis_info", dialysisScheduleReturnObject);
        intent.putExtra("modality_type_id", modalityTypeId);
        // The request goes through the fragment, so the 510 and 511 results set here reach that
        // fragment's onActivityResult under request code 500.
        fragment.startActivityForResult(intent, 500);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes_output);
        // Extras are read before bindViews because bindViews calls updateButtonsEnabled and
        // updateProviderHubVisibility, and both dereference noteSummaries.
        noteSummaries = getIntent().getParcelableExtra("signed_note_summaries");
        patientItem = getIntent().getParcelableExtra("patient_object");
        patientMasterId = getIntent().getStringExtra("patient_master_id");
        episodeOfCare = getIntent().getParcelableExtra("episode_of_care");
        dialysisInfo = getIntent().getParcelableExtra("dialysis_info");
        modalityTypeId = getIntent().getIntExtra("modality_type_id", -1);

        bindViews();
        setupToolbar();

        // The presenter is built after bindViews so its view callbacks, such as showProgress or
        // showNotesOutput, find the views already bound, whether those callbacks arrive at once or
        // later.
        presenter = new DocumentHistoryPresenter(this, ApiEndpoints.RequestFactory.getDocumentOutputById(), ApiEndpoints.RequestFactory.getDocumentOutput(), this, new PageLoadTracker("note output"), new DateUtils(), new SchedulerTransformers());
        presenter.showSignedNotes(noteSummaries);
    }

    /**
     * Finishes when the note editor returns, passing a success result on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled, and any other code leaves the screen open. For 200 the
        // screen always finishes: RESULT_OK is passed on as 511, and any other result finishes
        // without a result being set here.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(511, null);
            }
            finish();
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.review_note));
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.default_elevation));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        notesOutputTv = findViewById(R.id.notes_output_tv);
        progressBar = findViewById(R.id.note_output_progress);
        noRecordsLayout = findViewById(R.id.no_records_layout);
        revisionsRecyclerView = findViewById(R.id.revisions_history_recyclerView);
        revisionsHeaderTv = findViewById(R.id.revisions_history_tv);
        revisionsLayout = findViewById(R.id.revisions_history_layout);
        // The no-records layout stays hidden until showNotesOutput finds no document body.
        noRecordsLayout.setVisibility(View.GONE);
        editImageView = findViewById(R.id.edit_note_imageView);
        deleteImageView = findViewById(R.id.delete_note_imageView);
        physicianNameTv = findViewById(R.id.physician_name_tv);
        noteDateTv = findViewById(R.id.note_date_tv);
        noteInformationTv = findViewById(R.id.note_information_tv);
        scrollView = findViewById(R.id.note_output_scrollView);

        // These calls read noteSummaries and isLatestNote, so the buttons and the info text
        // reflect the summary before any revision data arrives.
        updateButtonsEnabled();
        updateProviderHubVisibility();
        setRevisionsHeaderListener();
        setEditClickListener();
        setDeleteClickListener();
    }

    private void setDeleteClickListener() {
        deleteImageView.setOnClickListener(this::onVoidClick);
    }

    private void onRevisionsHeaderClick(View view) {
        toggleRevisionsList();
    }

    private void onReviseClick(View view) {
        AnalyticsTracker.Companion.getInstance().logEvent("header", "note_output", "button", "revise_note");
        // Type code 2 makes showNoteOperationsDialog attach a ReviseNoteDialogPresenter; the id,
        // name and legacy flag always come from the summary, not from the picked revision.
        showNoteOperationsDialog(new NoteOperationsDialogModel(2, noteSummaries.getId(), noteSummaries.getDocName(), noteSummaries.isLegacy()));
    }

    private void onVoidClick(View view) {
        AnalyticsTracker.Companion.getInstance().logEvent("header", "note_output", "button", "void_note");
        // Type code 1 selects the VoidNotePresenter branch in showNoteOperationsDialog.
        showNoteOperationsDialog(new NoteOperationsDialogModel(1, noteSummaries.getId(), noteSummaries.getDocName(), noteSummaries.isLegacy()));
    }

    private void updateProviderHubVisibility() {
        // Provider hub notes hide the note information text; every other note shows it.
        int value = noteSummaries.isProviderHubNote() ? View.GONE : View.VISIBLE;
        noteInformationTv.setVisibility(value);
    }

    private void setEditClickListener() {
        editImageView.setOnClickListener(this::onReviseClick);
    }

    private void updateButtonsEnabled() {
        // For an editable summary with the second revision picked, indexOf gives 1, so
        // isLatestNote is false and both buttons are disabled.
        editImageView.setEnabled(noteSummaries.isEditable() && isLatestNote);
        deleteImageView.setEnabled(noteSummaries.isEditable() && isLatestNote);
    }

    private void setRevisionsHeaderListener() {
        revisionsHeaderTv.setOnClickListener(this::onRevisionsHeaderClick);
    }

    private void showNoteOperationsDialog(NoteOperationsDialogModel params) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing the earlier fragment in the same transaction keeps at most one operations
        // dialog under fragmentTag.
        Fragment previous = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (previous != null) {
            ft.remove(previous);
        }
        // Added to the back stack so that Back pops the dialog transaction.
        ft.addToBackStack(null);
        noteOperationsDialog = PriorNoteDialogFragment.newInstance(params);
        noteOperationsDialog.setCancelable(true);
        // 1 = void, 2 = revise
        if (params.getTypeCode() == 1) {
            VoidNoteLoader voidRequest = ApiEndpoints.RequestFactory.voidDocument();
            VoidNote voidNote = ApiEndpoints.RequestFactory.voidNote();
            // This local presenter shadows the field, so the DocumentHistoryPresenter field is
            // untouched. The activity is passed twice, which covers both the NoteActionView and
            // the MessageView roles.
            VoidNotePresenter presenter = new VoidNotePresenter(new ContextStringProvider(this), this, this, noteOperationsDialog, params, voidRequest, voidNote, new PageLoadTracker("note output"), new SchedulerTransformers());
            noteOperationsDialog.setPresenter(presenter);
        } else if (params.getTypeCode() == 2) {
            ReviseLegacyNoteLoader legacyNoteLoader = ApiEndpoints.RequestFactory.reviseNoteStructure();
            ReviseNoteDialogPresenter presenter = new ReviseNoteDialogPresenter(new ContextStringProvider(this), this, this, noteOperationsDialog, params, legacyNoteLoader, new PageLoadTracker("note output"), new SchedulerTransformers());
            noteOperationsDialog.setPresenter(presenter);
        }
        // show commits the transaction ft, which carries the removal of the previous dialog.
        noteOperationsDialog.show(ft, fragmentTag);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    private void toggleRevisionsList() {
        // The flag is flipped first, so the branch applies the new state: expanded shows the list
        // with an up arrow, collapsed hides it with a down arrow.
        revisionsExpanded = !revisionsExpanded;
        if (revisionsExpanded) {
            revisionsRecyclerView.setVisibility(View.VISIBLE);
            revisionsHeaderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_dropdown_up_black, null), null);
        } else {
            revisionsRecyclerView.setVisibility(View.GONE);
            revisionsHeaderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_dropdown_black, null), null);
        }
    }

    @Override
    public void showNotesOutput(@NonNull NotesOutputResponse notesOutputResponse) {
        hideProgress();
        // TextUtils.isEmpty covers both a null and an empty body. A missing return object or an
        // empty body shows the no-records layout instead of the text.
        if (notesOutputResponse.getReturnObject() != null && !TextUtils.isEmpty(notesOutputResponse.getReturnObject().getDocumentBody())) {
            notesOutputTv.setVisibility(View.VISIBLE);
            noRecordsLayout.setVisibility(View.GONE);
            notesOutputTv.setText(notesOutputResponse.getReturnObject().getDocumentBody());
        } else {
            noRecordsLayout.setVisibility(View.VISIBLE);
            notesOutputTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRevisionLoaded(RevisionsHistoryOutputResponse.ReturnObject returnObject) {
        AnalyticsTracker.Companion.getInstance().logEvent("revision", "note_output", "select", "note_output");
        // Every revision is deselected before the picked one is marked, so exactly one entry shows
        // as selected after notifyDataSetChanged.
        clearRevisionSelection();
        returnObject.setSelected(true);
        revisionsAdapter.notifyDataSetChanged();
        // The list was open when the user tapped, so this toggle collapses it again.
        toggleRevisionsList();
        // revisionsResponse must already be set by showRevisionsHistory. The first entry counts as
        // the latest, and a revision not found in the list gives -1, which counts as not latest.
        isLatestNote = revisionsResponse.getReturnObject().indexOf(returnObject) == 0;
        updateButtonsEnabled();
        // Scrolls to the top before the new body loads, so the reader starts at the beginning of
        // the picked revision.
        scrollView.fullScroll(View.FOCUS_UP);
        presenter.getNotesOutputDetail(returnObject.getDocumentID());
    }

    private void clearRevisionSelection() {
        for (RevisionsHistoryOutputResponse.ReturnObject revision : revisionsResponse.getReturnObject()) {
            revision.setSelected(false);
        }
    }

    @Override
    public void showRevisionsHistory(RevisionsHistoryOutputResponse revisionsHistoryOutputResponse) {
        // The first revision is preselected so it shows as current at first; an empty list skips
        // this and still installs an adapter.
        if (revisionsHistoryOutputResponse.getReturnObject().size() > 0) {
            revisionsHistoryOutputResponse.getReturnObject().get(0).setSelected(true);
        }
        revisionsResponse = revisionsHistoryOutputResponse;
        // Each call installs a new layout manager and adapter, replacing any earlier list rather
        // than merging with it.
        layoutManager = new LinearLayoutManager(this);
        revisionsRecyclerView.setLayoutManager(layoutManager);
        revisionsAdapter = new RevisionHistoryAdapter(revisionsHistoryOutputResponse, noteSummaries, this);
        revisionsRecyclerView.setAdapter(revisionsAdapter);

    }

    @Override
    public void showRevisionError(String errorMessage) {
        // Revision errors are shown in the note date text, not in a banner.
        noteDateTv.setText(errorMessage);
    }

    @Override
    public void setRevisionsLoading(boolean loading) {
        // The revisions layout is shown while loading is true and hidden once loading is false.
        revisionsLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideProgress();
        showErrorDialog(errorMsg);
    }

    public void showErrorDialog(String errorMsg) {
        // Connectivity decides the banner: with a network it uses the server-error strings and
        // type 2, otherwise the no-internet strings and type 0.
        boolean isInternetAvailable = LegacyNetworkUtils.isNetworkAvailable(this);
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(isInternetAvailable ? R.string.server_error_title : R.string.no_internet_connection_title));
        builder.setMessage(getString(isInternetAvailable ? R.string.server_error_message : R.string.no_internet_connection_message));
        // The banner can be dismissed by the user, and this activity is set as its listener.
        builder.setDuration(-2);
        builder.setType(isInternetAvailable ? 2 : 0);
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        builder.setListener(this);
        showPeekBar(builder);
    }

    @Override
    public void showVoidError(String message) {
        showErrorDialog(message);
    }

    @Override
    public void showNoteSaved(String masterDocument, long docId, String userId) {
        // Opens NoteActivity on the saved master document with docId, and the note type code comes
        // from the userId argument. The patient context forwarded here is the same context
        // received from the intent extras.
        NoteActivity.launch(this, patientItem, dialysisInfo, NoteTypeCodes.Companion.getNoteTypeCode(userId), patientMasterId, docId, false,
                true, masterDocument, episodeOfCare, modalityTypeId, null, "");
    }

    @Override
    public void showNoteAbandoned(String docId, long id, String msg) {
        // Opens NotesActivity for the abandoned note, with the type code taken from the msg
        // argument and the same patient context as showNoteSaved.
        NotesActivity.start(this, patientItem, dialysisInfo, NoteTypeCodes.Companion.getNoteTypeCode(msg), patientMasterId, id, Boolean.FALSE,
                Boolean.TRUE, docId, episodeOfCare, modalityTypeId, null);
    }

    @Override
    public void showNoteVoided(int sectionType, String label) {
        // A voided note closes the screen with 510, whatever sectionType and label hold.
        setResult(510, null);
        // finish follows setResult, so the caller's fragment receives 510 under request code 500.
        finish();
    }

    /**
     * Shows the physician name of the note.
     */
    @Override
    public void showRevisionTitle(String title) {
        physicianNameTv.setText(title);
    }
}
