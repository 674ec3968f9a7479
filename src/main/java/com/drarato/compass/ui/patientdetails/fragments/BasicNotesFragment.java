/*
 * Shows a patient's signed notes in a list, using a presenter that belongs to the parent
 * NotesFragment. In onAttach it takes that presenter and binds itself as its view. In
 * onViewCreated it either redraws the presenter's cached notes or requests them by patient id. The
 * view methods it implements (showProgress, showCompBasicNotes, hideProgress, showErrorMessage)
 * switch between the list, the no-records placeholder and the progress bar. Tapping a note opens
 * the output screen. Adapter actions open a PriorNoteDialogFragment, and the type code in its
 * model (1 void, 2 revise) decides which dialog presenter onAttachFragment attaches. Patient,
 * episode, dialysis and modality values come from the argument bundle and are passed to the note
 * screens.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.featureflags.NoteTypeCodes;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.notes.notes.NoteActivity;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.notes.notes.operations.VoidNote;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.notes.activity.NotesActivity;
import com.drarato.compass.ui.notes.activity.NotesOutputActivity;
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment;
import com.drarato.compass.ui.notes.view.CompletionListener;
import com.drarato.compass.ui.patientdetails.adapters.NotesAdapter;
import com.drarato.compass.ui.patientdetails.contracts.CompBasicNotesView;
import com.drarato.compass.ui.patientdetails.contracts.MessageView;
import com.drarato.compass.ui.patientdetails.contracts.NoteActionView;
import com.drarato.compass.ui.patientdetails.diagnoses.ReviseNoteDialogPresenter;
import com.drarato.compass.ui.patientdetails.diagnoses.SignedNotesSummaryPresenter;
import com.drarato.compass.ui.patientdetails.diagnoses.VoidNotePresenter;
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel;
import com.drarato.compass.ui.patientdetails.requests.ReviseLegacyNoteLoader;
import com.drarato.compass.ui.patientdetails.requests.VoidNoteLoader;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.resources.ContextStringProvider;

import java.util.List;

public class BasicNotesFragment extends BaseFragment implements CompBasicNotesView, NoteActionView, MessageView, NotesAdapter.NotesClickListener {
	/**
	 * Uses the fully qualified class name, and doubles as the tag for finding and showing the note
	 * operations dialog in the child fragment manager.
	 */
	public static final String TAG = BasicNotesFragment.class.getName();
	/**
	 * Set when a dialog is shown and again in onAttachFragment, so it also points at a dialog that
	 * the child fragment manager restores.
	 */
	private       PriorNoteDialogFragment     noteDialog;
	private       int                         orientation;
	private       int                         modalityTypeId;
	private       TextView                    monthHeader;
	private       RecyclerView                recyclerView;
	private       LinearLayout                noRecordsLayout;

	private       ProgressBar                 progressBar;
	/**
	 * Stays null if presenter was null when bindViews ran, and every adapter call here assumes it
	 * was created.
	 */
	@Nullable
	private       NotesAdapter                adapter;
	/**
	 * Belongs to the parent NotesFragment and outlives this fragment, which is why its cached
	 * notes can be redrawn without a new request.
	 */
	@Nullable
	private       SignedNotesSummaryPresenter presenter;
	@Nullable
	private       String                      patientMasterId;
	private       ListItem                    patientItem;

	@Nullable
	private EpisodeOfCareFHIRId     episodeOfCare;
	private DialysisScheduleReturnObject dialysisInfo;

	private void trackReviewNoteClick() {
		AnalyticsTracker instance = AnalyticsTracker.Companion.getInstance();

		instance.logEvent("notes", "details", "select", "review_note");
	}

	/**
	 * The bundle keys written here must match the ones read back in onAttach.
	 */
	@NonNull
	public static BasicNotesFragment newInstance(String patientMasterId, ListItem patientObject, EpisodeOfCareFHIRId episodeOfCare, DialysisScheduleReturnObject dialysisScheduleReturnObject, int modalityTypeId) {
		Bundle args = new Bundle();
		args.putString("patient_master_id", patientMasterId);
		args.putParcelable("patient_object", patientObject);
		args.putParcelable("episode_of_care", episodeOfCare);
		args.putParcelable("dialysis_info", dialysisScheduleReturnObject);
		args.putInt("modality_type_id", modalityTypeId);
		BasicNotesFragment fragment = new BasicNotesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * In either state the header is rewritten as the current month and year, a space and the
	 * this_month string.
	 */
	private void setEmptyState(boolean empty) {
		noRecordsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
		monthHeader.setText(new StringBuilder()
		                            .append(DateUtils.getCurrentMonthYear())
		                            .append(" ")
		                            .append(getString(R.string.this_month))
		                            .toString());
	}

	/**
	 * Any dialog already under TAG is removed in the same transaction before the new one is shown,
	 * so at most one of them is open. addToBackStack lets Back pop the dialog. Nothing happens
	 * when canShowUi() is false.
	 */
	private void showNoteOperationsDialog(NoteOperationsDialogModel noteOperationsDialogModel) {
		if (canShowUi()) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment prev = getChildFragmentManager().findFragmentByTag(TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			noteDialog = PriorNoteDialogFragment.newInstance(noteOperationsDialogModel);
			noteDialog.setCancelable(true);
			noteDialog.show(ft, TAG);
		}
	}

	/**
	 * Only forwards the message to the parent. Unlike showErrorMessage, it leaves the list and
	 * placeholder as they are.
	 */
	@Override
	public void showVoidError(String message) {
		if (canShowUi()) ((NotesFragment) getParentFragment()).showErrorMessage(message);
	}

	@Override
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void showNoteSaved(String noteName, long noteId, String noteCode) {
		// noteCode is mapped to a type code through NoteTypeCodes before NoteActivity is launched
		// for the saved note.
		NoteActivity.launch(getActivity(), patientItem, dialysisInfo, NoteTypeCodes.instance.getTypeCode(noteCode), patientMasterId, noteId, false, true, noteName, episodeOfCare, modalityTypeId, null, "");
	}

	@Override
	public void showNoteVoided(int position, String message) {
		// position is the adapter position that onNoteRemoved stored in the void dialog model.
		// This relies on adapter having been created in bindViews.
		adapter.removeSignedNote(position, message);
	}

	@Override
	public void showErrorMessage(@NonNull String message) {
		if (canShowUi()) {
			((NotesFragment) getParentFragment()).showErrorMessage(message);
			// After the parent shows the message, the list gives way to the no-records
			// placeholder.
			setEmptyState(true);
		}
	}

	/**
	 * A null summary is logged to Crashlytics instead of opening the output screen. Nothing
	 * happens at all unless canShowUi() holds.
	 */
	@Override
	public void onNoteClicked(SignedNoteSummaries signedSummary) {
		if (canShowUi()) {
			if (signedSummary != null) {
				trackReviewNoteClick();
				NotesOutputActivity.start(getActivity(), this, signedSummary, patientItem, patientMasterId, episodeOfCare, dialysisInfo, modalityTypeId);
			} else {
				CrashlyticsLogger.recordException(new Exception(TAG + ": signedSummary object is null"));
			}
		}
	}

	@Override
	public void onNoteAction(long noteId, String noteCode, boolean isBeforeSignNote) {
		// Type 2 opens the revise note dialog
		NoteOperationsDialogModel noteOperationsDialogModel = new NoteOperationsDialogModel(2, noteId, noteCode /* note_code */, isBeforeSignNote);
		showNoteOperationsDialog(noteOperationsDialogModel);
	}

	@Override
	public void showNoteAbandoned(String noteName, long noteId, String noteCode) {
		// Same arguments as showNoteSaved minus the trailing empty string, but it starts
		// NotesActivity instead of NoteActivity.
		NotesActivity.start(getActivity(), patientItem, dialysisInfo, NoteTypeCodes.instance.getTypeCode(noteCode), patientMasterId, noteId, false, true, noteName, episodeOfCare, modalityTypeId, null);
	}

	protected void bindViews(@NonNull View view) {
		recyclerView = view.findViewById(R.id.rv_basic_notes);
		noRecordsLayout = view.findViewById(R.id.no_records_layout);
		monthHeader = view.findViewById(R.id.month_header_tv);
		progressBar = view.findViewById(R.id.progressbar);
		// Whether signed notes can be acted on comes from the presenter. With no presenter, the
		// adapter stays null and the RecyclerView gets a null adapter.
		if (presenter != null) {
			adapter = new NotesAdapter(getContext(), this, presenter.hasSignedNotesAccess());
		}
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onNoteRemoved(int position, String noteName, int noteType, boolean isGoAhead) {
		// Type 1 opens the void note dialog
		NoteOperationsDialogModel noteOperationsDialogModel = new NoteOperationsDialogModel(1, noteType, position, noteName, isGoAhead);
		showNoteOperationsDialog(noteOperationsDialogModel);
	}

	/**
	 * Signals completion to the adapter's swipe callback. It does nothing when either the adapter
	 * or the callback is null.
	 */
	void resetAdapterSelection() {
		if (adapter != null) {
			CompletionListener completionListener = adapter.getSwipeCallback();
			if (completionListener != null) {
				completionListener.onComplete();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relies on presenter having been set in onAttach.
		super.onActivityResult(requestCode, resultCode, data);
		// Reload the signed notes when the note screen returns this result
		if (requestCode == 500 && resultCode == 510)
			presenter.requestSignedNotes(patientMasterId);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Arguments are read only when a non-empty patient id is present. Otherwise every field
		// keeps its default (null or 0).
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("patient_master_id"))) {
			patientMasterId = getArguments().getString("patient_master_id");
			patientItem = getArguments().getParcelable("patient_object");
			episodeOfCare = getArguments().getParcelable("episode_of_care");
			dialysisInfo = getArguments().getParcelable("dialysis_info");
			modalityTypeId = getArguments().getInt("modality_type_id");
		}

		// The parent must be a NotesFragment, or the cast throws. setView rebinds the shared
		// presenter to this instance, so a recreated fragment receives its callbacks.
		presenter = ((NotesFragment) getParentFragment()).getNotesPresenter();
		presenter.setView(this);
		presenter.resetTracker();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// This local named presenter is the void-document loader and shadows the field of the same
		// name. These request objects are built for every child attached, not only dialogs.
		VoidNoteLoader presenter = ApiEndpoints.RequestFactory.voidDocument();
		VoidNote   voidNote  = ApiEndpoints.RequestFactory.voidNote();
		ReviseLegacyNoteLoader   reviseNoteStruct        = ApiEndpoints.RequestFactory.reviseNoteStructure();
		// Also runs when the child fragment manager restores a dialog, so its presenter is rebuilt
		// from the model kept in its arguments.
		if (fragment instanceof PriorNoteDialogFragment) {
			noteDialog = (PriorNoteDialogFragment) fragment;
			NoteOperationsDialogModel noteOperationsDialogModel = fragment.getArguments().getParcelable("dialog_model");
			// Type 1 gets a VoidNotePresenter with the void loaders, and type 2 gets a
			// ReviseNoteDialogPresenter with the revise loader. Any other code leaves the dialog
			// without a presenter.
			if (noteOperationsDialogModel.getTypeCode() == 1) {
				((PriorNoteDialogFragment) fragment).setPresenter(new VoidNotePresenter(new ContextStringProvider(getContext()), getContext(), BasicNotesFragment.this, noteDialog, noteOperationsDialogModel, presenter, voidNote, new PageLoadTracker("prior notes"), new SchedulerTransformers()));
			}
			else if (noteOperationsDialogModel.getTypeCode() == 2) {
				((PriorNoteDialogFragment) fragment).setPresenter(new ReviseNoteDialogPresenter(new ContextStringProvider(getContext()), getContext(), BasicNotesFragment.this, noteDialog, noteOperationsDialogModel, reviseNoteStruct, new PageLoadTracker("prior notes"), new SchedulerTransformers()));
			}
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		int newOrientation = newConfig.orientation;
		if (newOrientation != orientation) {
			orientation = newOrientation;
		}
		// Halts any scroll or fling in progress before the configuration change is passed to the
		// superclass.
		if (recyclerView != null) recyclerView.stopScroll();
		super.onConfigurationChanged(newConfig);
	}

	@NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_notes, container, false);
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		orientation = getActivity().getResources().getConfiguration().orientation;
		bindViews(view);
		// A non-null cache means notes were already loaded, for example when the view is
		// recreated, so no new request is made.
		if (presenter.getNotes() == null) presenter.requestSignedNotes(patientMasterId);
		else {
			showCompBasicNotes(presenter.getNotes());
		}
	}

	/**
	 * Hides both the list and the placeholder while loading. hideProgress hides the progress
	 * bar again.
	 */
	@Override
	public void showProgress() {
		recyclerView.setVisibility(View.GONE);
		noRecordsLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showCompBasicNotes(@NonNull List<CompBasicNotesResponse.ReturnObject> notes) {
		// A null or empty list shows the placeholder. Otherwise the list is made visible, but the
		// placeholder and progress bar are left as they are.
		if (AndroidUtils.isNullOrEmpty(notes)) {
			setEmptyState(true);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			adapter.setNotes(notes);
		}
	}
}
