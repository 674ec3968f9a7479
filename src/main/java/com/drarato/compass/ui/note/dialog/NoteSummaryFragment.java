/*
 * Drives the note-editing summary screen for one patient. newInstance packs the patient, schedule
 * and note ids into arguments; onAttach reads them and builds either an edit presenter or a notes
 * presenter; onViewCreated binds the header and asks that presenter to open the note. The
 * presenter calls back through the view interfaces to fill the adapter, toggle the delete button
 * and slide-to-sign control, show validation results and finish the activity. Section links open
 * detail fragments in a right pane on tablets or a separate activity on phones. A floating button,
 * driven by scroll and touch listeners and a fade animator set, jumps to the top or bottom of the
 * list, and onPause saves the note unless navigatingAway is set.
 */
package com.drarato.compass.ui.note.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.featureflags.CategoryKeys;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.application.featureflags.FeatureFlagHelper;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.SlideToActionView;
import com.drarato.compass.ui.custom.SpacingDecoration;
import com.drarato.compass.ui.pendingerx.PendingErxCountPresenter;
import com.drarato.compass.ui.pendingerx.PendingErxCountUseCase;
import com.drarato.compass.ui.adapters.CompNotesAdapter;
import com.drarato.compass.ui.note.presenter.NoteEditPresenter;
import com.drarato.compass.ui.note.presenter.NotePresenter;
import com.drarato.compass.ui.note.presenter.PresenterFactory;
import com.drarato.compass.ui.notes.view.NoteActionListener;
import com.drarato.compass.ui.notes.view.NoteActionsView;
import com.drarato.compass.ui.notes.view.TcmNoteView;
import com.drarato.compass.ui.notes.activity.NoteSectionDetailsActivity;
import com.drarato.compass.ui.notes.activity.NotesActivity;
import com.drarato.compass.ui.patientdetails.containers.PatientAdditionalDetailView;
import com.drarato.compass.ui.patientdetails.fragments.AdditionalDiagnosesFragment;
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisCategoriesFragment;
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisFragment;
import com.drarato.compass.ui.patientdetails.fragments.HospitalizationFragment;
import com.drarato.compass.ui.patientdetails.fragments.LabsFragment;
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment;
import com.drarato.compass.ui.patientdetails.fragments.NoteDetailsInformationDialog;
import com.drarato.compass.ui.patientdetails.fragments.TcmDiagnosisFragment;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem;
import com.drarato.compass.ui.patientdetails.model.TcmNoteValidationModel;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment;
import com.drarato.compass.ui.prescription.containers.DynamicViewFactory;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.GlideHeaders;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * {@link BaseFragment} which shows the comp note details.
 * Use the {@link NoteSummaryFragment#newInstance} factory method to create an instance of this fragment.
 */
public class NoteSummaryFragment extends BaseFragment implements
        View.OnClickListener,
        TcmNoteView,
        SlideToActionView.SlideActionListener,
        NoteActionListener,
        CompNotesAdapter.NoteActionListener,
        NotesActivity.BackHandler,
        CompNotesAdapter.NoteScrollCallback,
        MotionLayout.TransitionListener {

    /**
     * Used both as the fragment tag and as the tag for the dialogs this fragment adds to the
     * activity's fragment manager.
     */
    public static final String TAG = NoteSummaryFragment.class.getName();

    private boolean isResume;
    private boolean isRevise;
    private String reason;
    private String patientMasterId;
    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;
    /**
     * Id of the document being resumed or revised; readArguments defaults it to -1, which
     * onViewCreated treats as no existing document, and showNoteRange can overwrite it later.
     */
    private long resumeDocumentId;
    private PendingErxCountPresenter summaryPresenter;
    @Nullable
    private ListItem patientItem;
    @Nullable
    private DialysisScheduleReturnObject dialysisSchedule;
    @Nullable
    private CompNotesAdapter notesAdapter;
    private View rootView;
    private ImageView patientImage;

    private TextView patientName;
    private TextView dateAndSex;
    private TextView dialysisInfo;
    private String topButtonText;
    private String bottomButtonText;
    private Drawable upArrow;
    private Drawable downArrow;
    private TextView rightPaneTitle;
    /**
     * Tracks whether the additional details panel is open; toggleMoreDetails flips it, and
     * onTransitionChange reads it to collapse the panel once the phone header transition
     * completes.
     */
    private boolean detailsExpanded = false;
    private LinearLayout additionalDetailsLayout;
    private PatientAdditionalDetailView additionalDetailsView;
    private TextView moreDetails;
    private TextView covidAlert;
    private TextView vbpName;
    private ImageView backButton;
    private ImageButton deleteButton;
    private SlideToActionView slideAction;
    @Nullable
    private NoteActionsView notesPresenter;
    private RecyclerView notesRecycler;
    /**
     * Direction the floating button will jump to; onScrolled sets it from the last scroll delta
     * and the click handler, label and icon all read it.
     */
    private ScrollDirection scrollDirection = ScrollDirection.GO_TO_TOP;
    /**
     * Set before leaving for another screen or discarding, so onPause skips the automatic save;
     * onResume clears it again.
     */
    private boolean navigatingAway;
    /**
     * Holds the fade-in then delayed fade-out sequence for the return button; its end listener
     * hides the button, and touch handling pauses, resumes or cancels it.
     */
    private AnimatorSet buttonAnimatorSet = new AnimatorSet();
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private Button returnToTopButton;
    /**
     * Lets one finished touch on the list skip the return-button animation; onQuickCommentSelected
     * sets it on tablets so the tap that opened a detail pane does not flash the button.
     */
    private Boolean skipNextTouch = false;
    private AppBarLayout appBar;
    private ViewGroup submitContainer;
    private ViewGroup mainLayout;
    private AppSession appSession;
    private int selectedNote;
    /**
     * View type of the section whose detail is shown in the right pane; -1 means none yet, and
     * showSectionDetail returns early when the same type is requested again.
     */
    private int lastSectionId = -1;
    private RelativeLayout noteSummaryLayout;
    private LinearLayout rightPane;
    private int modalityTypeId;
    private String fhirResourceId;
    /**
     * Diagnosis store pushed in by showPatientNote; it is passed to the diagnosis fragments and
     * the details activity, and handleDiagnosisRemoval edits it and sends its JSON back to the
     * presenter.
     */
    private AddedDiagnosesStore patientDetailsModel;
    /**
     * The detail fragment now placed in the right pane's container; showPatientNote uses it to
     * hand a new diagnosis store to an open AdditionalDiagnosesFragment.
     */
    private BaseFragment currentFragment;
    private LinearLayout vbpLayout;
    /**
     * Set in onCreate and read by onSlideComplete to report how many seconds a new note took to
     * sign.
     */
    private long startTimeNanos;
    /**
     * Reused list for the single gesture-exclusion rectangle; it is cleared before each fill so
     * old rectangles do not pile up.
     */
    private ArrayList<Rect> gestureExclusionRects = new ArrayList<>();

    @NonNull
    public static NoteSummaryFragment
    newInstance(ListItem patientItem, DialysisScheduleReturnObject dialysisInfo, String patientMasterId,
                int selectedNote, long resumeDocumentId, boolean isResume, boolean isRevise, String reason,
                EpisodeOfCareFHIRId episodeOfCare, int modalityTypeId, String fhirResourceId) {
        // DynamicViewFactory's shared state is reset each time a new summary fragment is created,
        // before its arguments are built.
        DynamicViewFactory.INSTANCE.resetSharedState();

        // The keys written here must match those read back in readArguments, since the fragment
        // gets its state only through this bundle.
        NoteSummaryFragment fragment = new NoteSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("patient_object", patientItem);
        arguments.putParcelable("dialysis_info", dialysisInfo);
        arguments.putString("patient_master_id", patientMasterId);
        arguments.putBoolean("is_resume", isResume);
        arguments.putBoolean("is_revise", isRevise);
        arguments.putString("reason", reason);
        arguments.putInt("selected_note", selectedNote);
        arguments.putLong("bundle_resume_document_id", resumeDocumentId);
        arguments.putParcelable("episode_of_care", episodeOfCare);
        arguments.putInt("modality_type_id", modalityTypeId);
        arguments.putString("fhir_resource_id", fhirResourceId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the arguments first because presenter creation below needs isRevise, selectedNote,
        // the ids and getNoteTypeLabel, all of which come from these fields.
        readArguments(getArguments());

        // Revise mode gets an edit presenter and any other mode gets a notes presenter; both
        // factories take the same inputs.
        if (isRevise) {
            notesPresenter = PresenterFactory.INSTANCE.createNoteEditPresenter(getContext(), this,
                    getNoteTypeLabel(), isResume, isRevise, reason, episodeOfCare, patientMasterId,
                    selectedNote, resumeDocumentId, modalityTypeId);
        } else {
            notesPresenter = PresenterFactory.INSTANCE.createNotesPresenter(getContext(), this,
                    getNoteTypeLabel(), isResume, isRevise, reason, episodeOfCare, patientMasterId,
                    selectedNote, resumeDocumentId, modalityTypeId);
        }
        // Builds the pending-count presenter here, so resetPendingNote can use it from the first
        // user action.
        createSummaryPresenter();

        notesPresenter.resetTracker();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks when the screen was created; onSlideComplete subtracts this to get the
        // time-to-sign metric.
        startTimeNanos = System.nanoTime();
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_comp_notes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Picks how the presenter opens the note: revise passes the reason and the revise flag, a
        // resumed id other than -1 opens it as a resume, and otherwise a new note opens only when
        // a patient id is present.
        long resumeDocId = resumeDocumentId;
        if (isRevise) {
            notesPresenter.openNoteEditor(selectedNote, resumeDocumentId, patientMasterId, false, true, reason, fhirResourceId);
        } else if (resumeDocId != -1) {
            notesPresenter.openNoteEditor(selectedNote, resumeDocId, patientMasterId, true, false, "", fhirResourceId);
        } else {
            if (patientMasterId != null) {
                notesPresenter.openNoteEditor(selectedNote, resumeDocId, patientMasterId, false, false, "", fhirResourceId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the additional details view after rotation so the tablet-landscape view or the
        // default view is shown to match the new orientation.
        setAdditionalDetailsView();
    }

    @Override
    public void onDestroyView() {
        // Both presenters are released here, when the view goes away, and are not recreated until
        // onAttach runs again.
        if (notesPresenter != null) {
            notesPresenter.release();
        }

        if (summaryPresenter != null) {
            summaryPresenter.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Saves the note automatically whenever the screen is paused, unless the fragment itself
        // started the navigation that caused the pause.
        if (!navigatingAway) {
            submitNoteAction(NoteAction.SaveNote, false);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigatingAway = false;
    }

    protected void bindViews(@NonNull View rootView) {
        // Caches the button labels and arrow icons once, so the scroll callbacks can swap them
        // without resource lookups.
        topButtonText = getResources().getText(R.string.top_btn_txt).toString();
        bottomButtonText = getResources().getText(R.string.bottom_btn_txt).toString();
        upArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_up);
        downArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_down);
        this.rootView = rootView;
        patientImage = rootView.findViewById(R.id.patient_iv);
        patientName = rootView.findViewById(R.id.patient_name_tv);
        additionalDetailsLayout = rootView.findViewById(R.id.additional_details_exp_layout);
        dateAndSex = rootView.findViewById(R.id.patient_date_and_sex_tv);
        dialysisInfo = rootView.findViewById(R.id.patient_dialysis_info_tv);
        vbpName = rootView.findViewById(R.id.vbp_name_tv);
        vbpLayout = rootView.findViewById(R.id.patient_dialysis_vbp_ll);
        covidAlert = rootView.findViewById(R.id.covid_tv);
        moreDetails = rootView.findViewById(R.id.more_details_tv);
        backButton = rootView.findViewById(R.id.back_button_iv);
        deleteButton = rootView.findViewById(R.id.delete_note_btn);
        slideAction = rootView.findViewById(R.id.submit_stav);
        rightPane = rootView.findViewById(R.id.right_pane);
        rightPaneTitle = rootView.findViewById(R.id.summary_title_tv);
        moreDetails.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        covidAlert.setOnClickListener(this);
        slideAction.setOnSlideActionListener(this);
        // The slide-to-sign control starts disabled; setSubmitEnabled turns it on once the
        // presenter reports the note can be submitted.
        slideAction.setTouchEnabled(false);
        notesRecycler = rootView.findViewById(R.id.notes_summary_rv);
        noteSummaryLayout = rootView.findViewById(R.id.note_summary_rl);
        appBar = rootView.findViewById(R.id.appbar);
        returnToTopButton = rootView.findViewById(R.id.return_to_top_bottom_btn);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        submitContainer = rootView.findViewById(R.id.submit_container_fl);

        // On tablets the right pane opens with labs by default, except for note type 102; on
        // phones the root layout is a MotionLayout whose transitions this fragment listens to.
        if (isTabletLayout) {
            if (selectedNote != 102) {
                rightPane.setVisibility(View.VISIBLE);
                showLabsFragment();
            }
        } else {
            if (mainLayout != null) {
                ((MotionLayout) mainLayout).setTransitionListener(this);
            }
        }

        appSession = AppSession.getInstance();

        int padding = (int) getResources().getDimension(R.dimen.margin_micro);
        notesRecycler.addItemDecoration(new SpacingDecoration(padding, padding, 0, padding));

        // The adapter gets the presenter cast to NotePresenter and is told whether the note type
        // is 40, plus the presenter's page tracker.
        notesAdapter = new CompNotesAdapter(this, (NotePresenter) notesPresenter,
                this, selectedNote == 40, notesPresenter.getPageTracker());
        notesRecycler.setAdapter(notesAdapter);
        setupButtonAnimators();
        setupScrollListener();
        returnToTopButton.setOnClickListener(this);

        // The delete button stays disabled until the presenter reports through setLoadingVisible,
        // showChildNotes or showStatusMessage.
        deleteButton.setEnabled(false);
        // The header is bound after the views are looked up, because it writes into patientName,
        // dateAndSex and the dialysis views.
        bindPatientHeader();
        registerGestureExclusion();
    }

    /**
     * On API 29 and newer, reserves a strip from the top of the submit container to the bottom of
     * the screen, across the full display width, so system edge gestures do not fight the
     * slide-to-sign control.
     */
    private void registerGestureExclusion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            slideAction.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on first layout, so the rectangle is computed
                    // once, after submitContainer has a real top position.
                    slideAction.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    gestureExclusionRects.clear();
                    Rect gestureRect = new Rect(0, submitContainer.getTop(),
                            getContext().getResources().getDisplayMetrics().widthPixels,
                            getContext().getResources().getDisplayMetrics().heightPixels);
                    gestureExclusionRects.add(gestureRect);
                    mainLayout.setSystemGestureExclusionRects(gestureExclusionRects);
                }
            });
        }
    }

    /**
     * Builds the header as "Last, First", loads the photo, writes the birth date text and then the
     * dialysis info; the date text must be written first because the dialysis step reads it back
     * and extends it.
     */
    private void bindPatientHeader() {
        if (patientItem != null) {
            String name = String.format("%s, %s", patientItem.getLastName(), patientItem.getFirstName());
            patientName.setText(name);
            loadPatientPhoto(getGenderOrEmpty());
            bindDateOfBirthText();
            bindDialysisInfo();
        }
    }

    private void bindDialysisInfo() {
        // Without a dialysis schedule the dialysis info view, VBP row, alert and additional
        // details are left as the layout defines them.
        if (dialysisSchedule != null) {
            dialysisInfo.setVisibility(View.VISIBLE);
            // A modality type id of 0 skips both the modality suffix and the AKI label.
            if (dialysisSchedule.getDialysisModalityTypeID() != 0) {
                appendSubtitle(dialysisSchedule.getDialysisModalityType());
                setAkiLabel();
            }
            // The transplant flag is tri-state: true and false pick different backgrounds, and
            // null leaves the background unchanged.
            if (Boolean.TRUE.equals(dialysisSchedule.getOnTransplantList())) {
                dialysisInfo.setBackground(getContext().getDrawable(R.drawable.transplant_on_list_flag));
            } else if (Boolean.FALSE.equals(dialysisSchedule.getOnTransplantList())) {
                dialysisInfo.setBackground(getContext().getDrawable(R.drawable.transplant_not_on_list_flag));
            }
            if (!TextUtils.isEmpty(dialysisSchedule.getVbp())) {
                vbpLayout.setVisibility(View.VISIBLE);
                vbpName.setText(dialysisSchedule.getVbp());
            } else {
                vbpLayout.setVisibility(View.GONE);
            }
            if (dialysisSchedule.getSpecialAlert() != null) {
                covidAlert.setVisibility(View.VISIBLE);
                covidAlert.setText(dialysisSchedule.getSpecialAlert().getLabel());
            } else {
                covidAlert.setVisibility(View.GONE);
            }
            setAdditionalDetailsView();
        }
    }

    /**
     * Chooses which of two additional detail views to use: the tablet-landscape one when the
     * tablet layout is in landscape, otherwise the default one; the unused one is hidden so only
     * one ever shows.
     */
    private void setAdditionalDetailsView() {
        if (isTabletLayout && UiUtils.isLandscape(getContext())) {
            additionalDetailsView = additionalDetailsLayout
                    .findViewById(R.id.additional_details_view_tablet_land);
            additionalDetailsLayout.findViewById(R.id.additional_details_view).setVisibility(View.GONE);
        } else {
            additionalDetailsView = additionalDetailsLayout
                    .findViewById(R.id.additional_details_view);
            additionalDetailsLayout.findViewById(R.id.additional_details_view_tablet_land).setVisibility(View.GONE);
        }

        additionalDetailsView.setVisibility(View.VISIBLE);
        if (dialysisSchedule != null) {
            additionalDetailsView.setDialysisScheduleInfo(dialysisSchedule);
        }
    }

    /**
     * Appends the AKI label in parentheses and bolds just the label; for a 20-character subtext
     * and a 3-character label the text is 26 characters long and the bold span covers indices 22
     * to 25, skipping " (" and ")".
     */
    private void setAkiLabel() {
        if (dialysisSchedule.isAki() != null && dialysisSchedule.isAki()) {
            // Reads the subtext back from the view, so this runs after appendSubtitle and the AKI
            // label lands after the modality suffix.
            String patientSubtext = getDateAndSexText();
            String labeledSubtext = String.format("%s (%s)", patientSubtext, getContext().getString(R.string.aki_label));
            SpannableString spannableText = new SpannableString(labeledSubtext);
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), patientSubtext.length() + 2,
                    labeledSubtext.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleText(new SpannableString(spannableText));
        }
    }

    /**
     * Extends the current date-and-sex text with " - " and the modality type, for example "D (64y)
     * F - X" for a modality X.
     */
    private void appendSubtitle(String modalityType) {
        String patientSubtext = getDateAndSexText();
        String labeledSubtext = String.format("%s - %s", patientSubtext, modalityType);
        setTitleText(new SpannableString(labeledSubtext));
    }

    /**
     * Every header subtext change goes through here, and it does nothing if the date-and-sex view
     * was not found.
     */
    private void setTitleText(SpannableString modifiedText) {
        if (dateAndSex != null) {
            dateAndSex.setText(modifiedText);
        }
    }

    /**
     * Loads the photo with Glide from a URL built from the patient's FHIR resource id, sending
     * GlideHeaders' headers, and shows a gender-based avatar until the image arrives.
     */
    private void loadPatientPhoto(@NonNull String patientGender) {
        patientImage.setVisibility(View.VISIBLE);
        GlideUrl glideUrl = new GlideUrl("https://photos.example/Services/api/patientphoto/"
                + patientItem.getFhirResourceID(), GlideHeaders.getHeaders());
        Glide.with(patientImage.getContext())
                .load(glideUrl)
                .apply(new RequestOptions().placeholder(UiUtils.getGenderAvatar(patientImage.getContext(), patientGender)))
                .into(patientImage);
    }

    private void showSectionDetail(@NonNull View view, int viewType, @NonNull ElementType elementType,
                                   String elementTitle, String actionId) {

        // Asking again for the section already shown does nothing; lastSectionId is only set on
        // tablets, so on phones this check never matches.
        if(lastSectionId != -1 && lastSectionId == viewType) {
            return;
        }

        if (isTabletLayout) {
            lastSectionId = viewType;
            rightPane.setVisibility(View.VISIBLE);
            rightPaneTitle.setText(elementTitle);
            rightPaneTitle.setVisibility(View.VISIBLE);

            // Looks the container up under the given root view and clears its views before a new
            // child fragment is placed in it.
            FrameLayout container = view.findViewById(R.id.fragment_container);
            container.removeAllViews();

            switch (elementType) {
                case MedicationViewLink:
                case HomeMedicationLink:
                    currentFragment = MedicationDetailsFragment
                            .newInstance(patientMasterId, 2, episodeOfCare.getEpisodeOfCareID());
                    replaceChildFragmentSimple(currentFragment,
                            R.id.fragment_container, MedicationDetailsFragment.canonicalName);
                    rightPaneTitle.setText(R.string.medications_details);
                    break;
                case HospitalizationLink:
                    currentFragment = HospitalizationFragment.newInstance(patientMasterId);
                    replaceChildFragmentSimple(currentFragment,
                            R.id.fragment_container, HospitalizationFragment.TAG);
                    rightPaneTitle.setText(R.string.hospitalizations_details);
                    break;
                case DiagnosesLink:

                    // With the EDIT_PROBLEM_LIST flag on, diagnoses open in the categories
                    // fragment; otherwise the plain diagnosis fragment is used, under the same
                    // title.
                    if (FeatureFlags.isFeatureEnabled(FeatureFlag.EDIT_PROBLEM_LIST.getKey())) {
                        currentFragment = DiagnosisCategoriesFragment.newInstance(patientMasterId, episodeOfCare.getEpisodeOfCareID());
                        replaceChildFragmentSimple(currentFragment, R.id.fragment_container,
                                DiagnosisCategoriesFragment.Companion.getTag());
                    } else {
                        currentFragment = DiagnosisFragment.newInstance(patientMasterId, episodeOfCare.getEpisodeOfCareID());
                        replaceChildFragmentSimple(currentFragment, R.id.fragment_container,
                                DiagnosisFragment.Companion.getTag());
                    }

                    rightPaneTitle.setText(R.string.diagnoses_details);
                    break;
                case LabsTabLink:
                    showLabsFragment();
                    break;
                case AddDxLink:
                    // Note type 102 gets the TCM diagnosis fragment and any other note type gets
                    // the additional diagnoses fragment; both receive the presenter and the
                    // current diagnosis store and hide the pane title.
                    if (selectedNote == 102) {
                        currentFragment = TcmDiagnosisFragment.newInstance(patientMasterId,
                                episodeOfCare.getEpisodeOfCareID(), (NotePresenter) notesPresenter,
                                patientDetailsModel);
                        replaceChildFragmentSimple(currentFragment,
                                R.id.fragment_container, TcmDiagnosisFragment.Companion.getTag());
                        rightPaneTitle.setVisibility(View.GONE);
                    } else {
                        currentFragment = AdditionalDiagnosesFragment.newInstance((NotePresenter) notesPresenter,
                                patientDetailsModel);
                        replaceChildFragmentSimple(currentFragment,
                                R.id.fragment_container, AdditionalDiagnosesFragment.Companion.getTag());
                        rightPaneTitle.setVisibility(View.GONE);
                    }
                    break;
                case HeaderView:
                    // Header sections open a container fragment keyed by actionId, with this
                    // fragment as its listener; setDetailsTitle then maps the same actionId to the
                    // pane title.
                    currentFragment = SectionContainerFragment.newInstance(actionId, patientMasterId,
                            episodeOfCare, modalityTypeId);
                    ((SectionContainerFragment) currentFragment).setListener(this);
                    replaceChildFragmentSimple(currentFragment,
                            R.id.fragment_container, SectionContainerFragment.TAG);
                    setDetailsTitle(actionId);
                    break;
                default:
                    break;
            }
        } else {
            // On phones the detail opens in its own activity, so navigatingAway is set first to
            // stop onPause from saving over the hand-off.
            navigatingAway = true;
            NoteSectionDetailsActivity.launch(getActivity(), elementType, patientMasterId, elementTitle,
                    actionId, episodeOfCare, modalityTypeId, selectedNote, (NotePresenter) notesPresenter,
                    patientDetailsModel);
        }
    }

    /**
     * Used both for the tablet's default pane and for the labs link; it replaces whatever fragment
     * the container held.
     */
    private void showLabsFragment() {
        currentFragment = LabsFragment.newInstance(patientMasterId, episodeOfCare);
        replaceChildFragmentSimple(currentFragment,
                R.id.fragment_container, LabsFragment.TAG);
        rightPaneTitle.setText(R.string.labs_details);
    }

    private void setDetailsTitle(String actionId) {
        // Any actionId not listed leaves the title empty, which clears the pane title.
        String title = "";
        switch (actionId) {
            case "98":
                title = getString(R.string.access_details);
                break;
            case "99":
                title = getString(R.string.adequacy_details);
                break;
            case "100":
                title = getString(R.string.dialysis_rx_details);
                break;
            case "101":
                title = getString(R.string.bmm_details);
                break;
            case "103":
                title = getString(R.string.nutrition_details);
                break;
            case "104":
                title = getString(R.string.fluid_details);
                break;
            case "105":
                title = getString(R.string.treatment_details);
                break;
            case "106":
                title = getString(R.string.anemia_details);
                break;
            case "111":
                title = getString(R.string.new_dx_lookup_details);
                break;
        }

        rightPaneTitle.setText(title);
    }

    /**
     * Picks one of the five event names from the modality and note type; in-centre hemodialysis
     * chooses by selectedNote, home hemodialysis and peritoneal dialysis ignore it, and any other
     * combination returns an empty string, so a home HD comp note gives hhdEvent.
     */
    private String pickNoteEventName(String compEvent, String basicEvent,
                                     String hhdEvent, String pdEvent, String akiEvent) {
        String eventName = "";

        if (FeatureFlagHelper.isInCentreHemodialysis(modalityTypeId)) {
            // 37: comp note, 40: basic note, 110: AKI note
            switch (selectedNote) {
                case 40:
                    eventName = basicEvent;
                    break;

                case 110:
                    eventName = akiEvent;
                    break;

                case 37:
                    eventName = compEvent;
                    break;
            }
        } else if (FeatureFlagHelper.isHomeHemodialysis(modalityTypeId)) {
            eventName = hhdEvent;
        } else if (FeatureFlagHelper.isPeritonealDialysis(modalityTypeId)) {
            eventName = pdEvent;
        }

        return eventName;
    }

    /**
     * Analytics category for this note, shared by the back, discard, continue and sign events.
     */
    private String getNoteName() {
        return pickNoteEventName("comp_note", "basic_note", "hhd_note", "pd_note", "aki_note");
    }

    private String getCompletedEventName() {
        return pickNoteEventName("comp_note_completed", "basic_note_completed",
                "hhd_note_completed", "pd_note_completed", "aki_note_completed");
    }

    private String getTimeKpiName() {
        return pickNoteEventName("comp_note_time_kpi", "basic_note_time_kpi",
                "hhd_note_time_kpi", "pd_note_time_kpi", "aki_note_time_kpi");
    }

    /**
     * Returns the header subtext as it currently reads, or an empty string if the view is missing,
     * so callers can append to it.
     */
    private String getDateAndSexText() {
        return dateAndSex != null ? dateAndSex.getText().toString() : "";
    }

    /**
     * Writes "date (ageY) gender"; the age part is dropped when the age is 0 or less and the
     * gender part when it is empty, so a 64-year-old with gender F reads "D (64y) F".
     */
    private void bindDateOfBirthText() {
        if (patientItem != null && patientItem.getDateOfBirth() != null) {
            // An unparsable birth date gives null here and leaves the subtext unchanged.
            Date dob = DateUtils.parseDate(patientItem.getDateOfBirth(), DateUtils.DatePattern.ISO_LOCAL_DATE_TIME);
            if (dob != null) {
                String dateOfBirthString = DateUtils.formatDate(dob);
                int age = DateUtils.getAgeInYears(dob);
                String patientDetailsText = String.format("%s%s%s", dateOfBirthString,
                        age > 0 ? String.format(" (%sy)", age) : "",
                        !TextUtils.isEmpty(patientItem.getDisplayedGender()) ? String.format(" %s", patientItem
                        .getDisplayedGender()) : "");
                setTitleText(new SpannableString(patientDetailsText));
            }
        }
    }

    @NonNull
    private String getGenderOrEmpty() {
        return patientItem.getGender() != null ? patientItem.getGender() : "";
    }

    /**
     * Up arrow for GO_TO_TOP, down arrow otherwise; the fade-in animator uses this to keep the
     * icon in step with scrollDirection.
     */
    private Drawable getTopBottomIcon(ScrollDirection scrollDirection) {
        return scrollDirection == ScrollDirection.GO_TO_TOP ? upArrow : downArrow;
    }

    private String getTopBottomText(ScrollDirection scrollDirection) {
        return scrollDirection == ScrollDirection.GO_TO_TOP ? topButtonText : bottomButtonText;
    }

    /**
     * A null bundle leaves every field at its default; otherwise missing keys fall back to the
     * defaults given here, such as -1 for the resume document id and false for both mode flags.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            patientItem = arguments.getParcelable("patient_object");
            dialysisSchedule = arguments.getParcelable("dialysis_info");
            patientMasterId = arguments.getString("patient_master_id", "");
            selectedNote = arguments.getInt("selected_note", 0);
            resumeDocumentId = arguments.getLong("bundle_resume_document_id", -1L);
            isResume = arguments.getBoolean("is_resume", false);
            isRevise = arguments.getBoolean("is_revise", false);
            reason = arguments.getString("reason", "");
            episodeOfCare = arguments.getParcelable("episode_of_care");
            // No default is given here, so a missing modality id reads as 0.
            modalityTypeId = arguments.getInt("modality_type_id");
            fhirResourceId = arguments.getString("fhir_resource_id");
        }
    }

    /**
     * Forwards the action to the presenter; userInitiated is false for the automatic save on pause
     * and true for the refresh button.
     */
    private void submitNoteAction(@NonNull NoteAction action, boolean userInitiated) {
        if (notesPresenter != null) {
            notesPresenter.openNoteSection(action, userInitiated, true);
        }
    }

    /**
     * The presenter gets its own page tracker and scheduler transformers and is later used only to
     * refresh the pending count.
     */
    private void createSummaryPresenter() {
        PendingErxCountUseCase useCase = ApiEndpoints.RequestFactory.saveDrFirst();
        summaryPresenter = new PendingErxCountPresenter(getActivity(), this,
                new PageLoadTracker("patient summary"),
                useCase, new SchedulerTransformers());
    }

    /**
     * In revise mode the back press is consumed and a discard confirmation shown; otherwise it is
     * logged and returns false so the activity handles it.
     */
    @Override
    public boolean handleBack() {
        if (isRevise) {
            AnalyticsTracker.Companion.getInstance().logEvent(getNoteName(),
                    "revise_note",
                    "button",
                    "back_arrow");
            showDiscardRevisionDialog();
            return true;
        } else {
            AnalyticsTracker.Companion.getInstance().logEvent(getNoteName(), "notes",
                    "button", "back_arrow");
            return false;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Each branch checks that the host is a NotesActivity, so these clicks do nothing under
        // any other host.
        int id = v.getId();
        if (id == R.id.more_details_tv) {
            if (getActivity() instanceof NotesActivity) {
                toggleMoreDetails();
            }
        }

        if (id == R.id.delete_note_btn) {
            if (getActivity() instanceof NotesActivity) {
                if (isRevise) {
                    showDiscardRevisionDialog();
                } else {
                    showDiscardNoteDialog();
                }
            }
        }

        if (id == R.id.back_button_iv) {
            if (getActivity() instanceof NotesActivity) {
                if (isRevise) {
                    AnalyticsTracker.Companion.getInstance().logEvent(getNoteName(),
                            "revise_note", "button",
                            "back_arrow");
                    showDiscardRevisionDialog();
                } else {
                    // Outside revise mode the back arrow acts like the system back button, which
                    // leads to handleBack through the activity.
                    getActivity().onBackPressed();
                }
            }
        }

        if (id == R.id.covid_tv) {
            if (getActivity() instanceof NotesActivity) {
                // The alert view is only shown when the schedule has a special alert, so its label
                // and description are read directly here.
                showDialog(dialysisSchedule.getSpecialAlert().getLabel(),
                        dialysisSchedule.getSpecialAlert().getDescription(),
                        getString(R.string.ok), null);

                logHeaderEvent(AnalyticsTracker.Companion
                        .getInstance(), "covid19_detected");
            }
        }

        if (id == R.id.return_to_top_bottom_btn) {
            if (getActivity() instanceof NotesActivity) {
                // GO_TO_TOP collapses the phone header and scrolls to position 0 through
                // hideDiagnosisList; GO_TO_BOTTOM scrolls to the adapter's last item. Either way
                // the button fades out and the timed sequence is cancelled.
                switch (scrollDirection) {
                    case GO_TO_TOP:
                        if (isPhoneLayout) {
                            ((MotionLayout) mainLayout).transitionToStart();
                        }
                        hideDiagnosisList();
                        hideReturnButton();
                        break;
                    case GO_TO_BOTTOM:
                        notesRecycler.scrollToPosition(notesRecycler.getAdapter().getItemCount() - 1);
                        hideReturnButton();
                        break;
                }
                buttonAnimatorSet.cancel();
            }
        }
    }

    private void logHeaderEvent(AnalyticsTracker instance, String label) {
        instance.logEvent("header", "details",
                "button", label);
    }

    private void logTcmEvent(String label) {
        AnalyticsTracker.Companion.getInstance().logEvent("validate_tcm_note",
                "notes",
                "button", label);
    }


    /**
     * Flips the details panel, logs the new state, swaps the label and arrow, and while it is open
     * installs a touch listener on it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void toggleMoreDetails() {
        detailsExpanded = !detailsExpanded;
        AnalyticsTracker.Companion.getInstance().logEventWithState("header",
                "details",
                "toggle",
                "more_details", detailsExpanded ? "on" : "off");
        if (detailsExpanded) {
            additionalDetailsLayout.setVisibility(View.VISIBLE);
            moreDetails.setText(getResources().getText(R.string.less_label));
            moreDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_dropdown_up_black, null), null);
            // The listener is set each time the panel opens and is not removed on close, since a
            // hidden view gets no touches.
            additionalDetailsLayout.setOnTouchListener((v, event) -> onDetailsTouch(v, event));
        } else {
            additionalDetailsLayout.setVisibility(View.GONE);
            moreDetails.setText(getResources().getText(R.string.more_label));
            moreDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_dropdown_black, null), null);
        }
    }

    /**
     * Keeps the parent from stealing touches while a finger is down on the details panel; a move
     * on phones runs the header transition to its end, which then collapses the panel through
     * onTransitionChange.
     */
    private boolean onDetailsTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPhoneLayout) {
                    ((MotionLayout) mainLayout).transitionToEnd();
                }
                break;
        }
        // The event is still given to the view itself, then consumed so no other listener handles
        // it.
        view.onTouchEvent(event);
        return true;
    }

    /**
     * Only note type 37 counts as a comp note, so every other type, resumed or not, gets a basic
     * label; for example a resumed note of type 110 reads "resume basic note".
     */
    public String getNoteTypeLabel() {
        String noteTypeString;
        if (isResume) {
            if (isCompNote()) {
                noteTypeString = "resume comp note";
            } else {
                noteTypeString = "resume basic note";
            }
        } else {
            if (isCompNote()) {
                noteTypeString = "comp note";
            } else {
                noteTypeString = "basic note";
            }
        }
        return noteTypeString;
    }


    private boolean isCompNote() {
        return selectedNote == 37;
    }

    @Override
    public void showErrorMessage(@NonNull String errorMessage) {
        super.showErrorMessage(errorMessage);
        // After an error the slider snaps back, so the user can slide to sign again.
        showEmptyState();
    }

    public void scrollToPositionPosted(int position) {
        // Posts the scroll so it runs after the pending layout pass, once the adapter's new items
        // are laid out.
        notesRecycler.post(() -> scrollToPosition(position));
    }

    public void scrollToPosition(int position) {
        notesRecycler.scrollToPosition(position);
    }

    @Override
    public void showAddedDiagnosis(AddedDiagnosisItem addedDiagnosis) {
        // The message is the description, a blank line, then "code description" of the diagnosis
        // being removed.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(getString(R.string.remove_diagnosis_code_description))
                .append("\n\n")
                .append(addedDiagnosis.getCode())
                .append(" ")
                .append(addedDiagnosis.getDescription());
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            ActionDialogFragment actionDialogFragment = ActionDialogFragment.newInstanceWithPriority(
                    getString(R.string.remove_diagnosis_code_title),
                    messageBuilder.toString(),
                    getString(R.string.remove_btn_txt),
                    getString(R.string.cancel), true);
            actionDialogFragment.setOnButtonClickListener(which -> handleDiagnosisRemoval(addedDiagnosis, actionDialogFragment, which));
            actionDialogFragment.setCancelable(true);
            // The dialog is committed allowing state loss, so it can be added even after the
            // activity has saved its state.
            fragmentTransaction.add(actionDialogFragment, TAG)
                    .commitAllowingStateLoss();
        }
    }

    private void handleDiagnosisRemoval(AddedDiagnosisItem addedDiagnosis, ActionDialogFragment dialog, int which) {
        // Button 0 is the remove button passed first to the dialog; removal updates the store and
        // sends its JSON to the presenter, and the dialog is dismissed for any button.
        if (which == 0) {
            patientDetailsModel.removeDiagnosis(addedDiagnosis);
            notesPresenter.showTitle(patientDetailsModel.toJson());
        }
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void showEmptyState() {
        if (slideAction != null) {
            slideAction.reset();
        }
    }

    @Override
    public void selectTab(int position) {
        scrollToPositionPosted(position);
    }

    @Override
    public void hideDiagnosisList() {
        scrollToPositionPosted(0);
    }

    @Override
    public void showPatientNote(AddedDiagnosesStore patientDetailsModel) {
        this.patientDetailsModel = patientDetailsModel;
        // An open additional diagnoses fragment is handed the new store right away, so the pane
        // and the note share one store.
        if (currentFragment instanceof AdditionalDiagnosesFragment) {
            ((AdditionalDiagnosesFragment) currentFragment).attachDiagnosesCodesManager(patientDetailsModel);
        }
    }

    @Override
    public void showValidationErrors(List<TcmNoteValidationModel> modelList) {
        showTcmValidationDialog(modelList);
    }

    @Override
    public void showNoteSaved() {
        // Waits 200 ms before finishing, then closes the activity with RESULT_OK only if the
        // fragment can still show UI.
        final Handler handler = new Handler();
        handler.postDelayed(() -> finishIfAttached(handler), 200);
    }

    @Override
    public void showNoteRange(long resumeDocument, int modalityTypeId, int selectedNote) {
        // The presenter's values replace the ones from the arguments, so later analytics names and
        // abandonNote use the ids it settled on.
        this.resumeDocumentId = resumeDocument;
        this.modalityTypeId = modalityTypeId;
        this.selectedNote = selectedNote;
    }

    @Override
    public void showChildNotes(List<Child> elements, boolean enabled) {
        // The same enabled flag drives the delete button and the slide-to-sign control.
        notesAdapter.setChildren(elements);
        setLoadingVisible(enabled);
        setSubmitEnabled(enabled);
    }

    @Override
    public void showNoteError(String message) {
        // Calls the base error display directly, then resets the slider the same way
        // showErrorMessage does.
        super.showErrorMessage(message);
        showEmptyState();
    }

    public void hideSubmitViews() {
        noteSummaryLayout.setVisibility(View.GONE);
        appBar.setVisibility(View.GONE);
        submitContainer.setVisibility(View.GONE);
    }

    public void resetPendingNote() {
        // The pending count is refreshed only if a location was selected, and the flag is cleared
        // in every case so the next call starts from false.
        if (appSession.isLocationSelected() && summaryPresenter != null) {
            summaryPresenter.refreshPendingErxCount();
        }
        appSession.setLocationSelected(false);
    }

    private void showDiscardNoteDialog() {
        AnalyticsTracker compassTracker = AnalyticsTracker.Companion.getInstance();

        // Any earlier dialog under ActionDialogFragment's tag is removed in the same transaction,
        // and the transaction goes on the back stack.
        if (canShowUi()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);

            NoteDialogFragment discardDialog = NoteDialogFragment.newInstance(getString(R.string.discard_note),
                    getString(R.string.note_dialog_description),
                    getString(R.string.keep_working_btn_txt), getString(R.string.discard_note));
            discardDialog.setOnButtonClickListener(which -> handleDiscardChoice(discardDialog, compassTracker, which));
            // Not cancelable, so the user must pick keep working or discard.
            discardDialog.setCancelable(false);
            discardDialog.show(fragmentTransaction, TAG);
        }
    }

    private void handleDiscardChoice(NoteDialogFragment dialog, AnalyticsTracker compassTracker, int which) {
        // Button 1 is discard; it is ignored while the activity is finishing, and otherwise the
        // presenter navigates away using the patient id parsed as an integer.
        if (which == 1) {
            if (!getActivity().isFinishing()) {
                dialog.dismissAllowingStateLoss();
                try {
                    navigatingAway = true;
                    notesPresenter.navigateToPage(Integer.parseInt(patientMasterId), selectedNote);
                    resetPendingNote();
                } catch (NumberFormatException e) {
                    // A patient id that is not a number is logged and the note is neither
                    // navigated from nor the pending count reset, though the discard event is
                    // still logged.
                    CrashlyticsLogger.recordException(new Exception("Invalid number format when Canceling note: "
                            + patientMasterId + selectedNote));
                }
                compassTracker.logEvent(getNoteName(), "notes", "button", "discard_note");
            }
        } else {
            dialog.dismissAllowingStateLoss();
            compassTracker.logEvent(getNoteName(), "notes", "button", "continue_note");
        }
    }

    private void showDiscardRevisionDialog() {
        AnalyticsTracker compassTracker = AnalyticsTracker.Companion.getInstance();

        if (canShowUi()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);

            NoteDialogFragment discardDialog = NoteDialogFragment
                    .newInstance(getString(R.string.discard_revision),
                            getString(R.string.discard_revision_dialog_description),
                            getString(R.string.keep_working_btn_txt),
                            getString(R.string.discard_revision));
            discardDialog.setOnButtonClickListener(which -> handleReviseDiscardChoice(discardDialog, compassTracker, which));
            // Unlike the new-note dialog, this one can be dismissed by back or an outside tap.
            discardDialog.setCancelable(true);
            discardDialog.show(fragmentTransaction, TAG);
        }
    }

    private void handleReviseDiscardChoice(NoteDialogFragment dialog, AnalyticsTracker compassTracker, int which) {
        // Discarding a revision abandons the resumed document only when the presenter is a
        // NoteEditPresenter; with any other presenter only the event is logged.
        if (which == 1) {
            if (!getActivity().isFinishing()) {
                navigatingAway = true;
                dialog.dismissAllowingStateLoss();
                if (notesPresenter instanceof NoteEditPresenter) {
                    resetPendingNote();
                    ((NoteEditPresenter) notesPresenter).abandonNote(resumeDocumentId);
                }
                compassTracker.logEvent(getNoteName(), "notes", "button", "discard_revision");
            }
        } else {
            dialog.dismissAllowingStateLoss();
            compassTracker.logEvent(getNoteName(), "notes", "button", "continue_note");
        }
    }

    private void showInformationDialog(String actionId) {
        if (canShowUi()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The dialog content is chosen from actionId, and nothing is shown if the fragment
            // cannot show UI.
            DialogFragment dialog = NoteDetailsInformationDialog.Companion.newInstance(actionId);
            dialog.setCancelable(true);
            dialog.show(fragmentTransaction, NoteDetailsInformationDialog.class.getName());
        }
    }

    private void showTcmValidationDialog(List<TcmNoteValidationModel> modelList) {
        if (canShowUi()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            ValidateNoteDialogFragment dialog = ValidateNoteDialogFragment.newInstance(modelList);
            dialog.setListener(new ValidateNoteDialogFragment.OnDialogActionListener() {
                @Override
                public void onReturnClicked() {
                    // Returning to edit turns saving and signing back on and resets the slider so
                    // the user can fix the listed problems.
                    notesPresenter.setSaveEnabled(true);
                    notesPresenter.setSigningEnabled(true);
                    showEmptyState();
                    dialog.dismissAllowingStateLoss();
                    logTcmEvent("return_to_edit");
                }

                @Override
                public void onSignAnywayClicked() {
                    // Signing anyway turns saving off and shows loading, leaving the rest of
                    // signing to the presenter.
                    notesPresenter.setSaveEnabled(false);
                    notesPresenter.showLoading();
                    dialog.dismissAllowingStateLoss();
                    logTcmEvent("sign_anyway");
                }
            });
            // Not cancelable, so one of the two buttons decides what happens next.
            dialog.setCancelable(false);
            dialog.show(fragmentTransaction, ValidateNoteDialogFragment.TAG);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        slideAction.setTouchEnabled(enabled);
    }

    private void finishIfAttached(Handler handler) {
        // Hides the keyboard before finishing and reports RESULT_OK to the caller.
        if (canShowUi()) {
            UiUtils.hideKeyboard(getActivity());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            handler.removeCallbacks(NoteSummaryFragment.this::showNoteSaved);
        }
    }

    @Override
    public void setLoadingVisible(boolean loading) {
        // The flag passed in enables the delete button: true enables it, false disables it.
        deleteButton.setEnabled(loading);
    }

    @Override
    public void hideProgress() {
        // Leaves the adapter's empty mode; the canShowUi check avoids touching the adapter after
        // the fragment is gone.
        if (canShowUi()) {
            notesAdapter.setEmptyMode(false);
        }
    }

    @Override
    public void onQuickCommentSelected(int viewType, ElementType type,
                              String title, int sectionCode, String actionId) {
        // Information popups and the right button are handled here; every other element type opens
        // its section detail and logs the section's category key from sectionCode.
        switch (type) {
            case InformationPopup:
                AnalyticsTracker.Companion.getInstance().logEvent("note_details", "notes", "button", "information");
                showInformationDialog(actionId);
                break;
            case RightButton:
                AnalyticsTracker.Companion.getInstance().logEvent("resume_note", "notes", "button", "refresh_note");
                submitNoteAction(NoteAction.RefreshNote, true);
                break;
            default:
                showSectionDetail(rootView, viewType, type, title, actionId);
                AnalyticsTracker.Companion.getInstance().logEvent(CategoryKeys.keyForCode(sectionCode), "notes", "select", "detailed_data");
                // Only on tablets is the next finished touch skipped, because there the detail
                // opens beside the list that was just tapped.
                skipNextTouch = isTabletLayout;
                break;
        }
    }

    @Override
    public void onNoteAction(@NonNull ElementType type, String header, int sectionGroupId, String value) {
        // Only treatment and home medication links are handled; they always open the details
        // activity under the medications title, even on tablets.
        switch (type) {
            case TreatmentMedicationLink:
            case HomeMedicationLink:
                navigatingAway = true;
                NoteSectionDetailsActivity.launch(getActivity(), type, patientMasterId,
                        getString(R.string.medications), value, episodeOfCare, modalityTypeId,
                        selectedNote, (NotePresenter) notesPresenter, patientDetailsModel);
                break;
        }
    }

    /**
     * A session state change switches the adapter into empty mode. hideProgress switches it
     * back.
     */
    @Override
    public void showProgress() {
        // Enters the adapter's empty mode only while the fragment can show UI.
        if (canShowUi()) {
            notesAdapter.setEmptyMode(true);
        }
    }

    @Override
    public void updateChild(int index, Child child) {
        notesAdapter.updateChild(index, child);
    }

    @Override
    public void showChildList(int position, long documentId, List<Child> elements) {
        // Clears the adapter, refills it with the new children and sets the cache size to the
        // child count, so every row's view stays in the cache.
        notesAdapter.clearChildren();
        if (notesAdapter != null) {
            notesAdapter.setChildren(elements);
        }
        notesRecycler.setItemViewCacheSize(elements.size());
    }

    @Override
    public void showChildDetail(Child child) {
        // Appends one child to the adapter; updateChild replaces one at a given index instead.
        notesAdapter.addChild(child);
    }

    public void showSubmitViews() {
        noteSummaryLayout.setVisibility(View.VISIBLE);
        appBar.setVisibility(View.VISIBLE);
        submitContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStatusMessage(@NonNull String message) {
        // A status message also enables delete, so the user can still discard after the message.
        deleteButton.setEnabled(true);
        super.showErrorMessage(message);
    }

    private void setupButtonAnimators() {
        // With one value the animator runs from the current alpha to 1; onNotesTouch sets alpha to
        // 0 first, so each run fades 0 to 1 over 500 ms.
        fadeInAnimator = ObjectAnimator.ofFloat(returnToTopButton, "alpha", 1f);
        fadeInAnimator.setDuration(500);
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets the label and icon for the current direction when fading in starts, and
                // again after it ends in case the direction changed meanwhile.
                returnToTopButton.setText(getTopBottomText(scrollDirection));
                returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(getTopBottomIcon(scrollDirection), null, null, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                returnToTopButton.post(this::updateButton);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            private void updateButton() {
                returnToTopButton.setText(getTopBottomText(scrollDirection));
                returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(
                        getTopBottomIcon(scrollDirection), null, null, null);
            }
        });


        // Fades from 1 to 0 over 500 ms after a 3000 ms delay, so the button stays fully visible
        // for 3 seconds.
        fadeOutAnimator = ObjectAnimator.ofFloat(returnToTopButton, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.setStartDelay(3000);

        // When the whole sequence ends the button is hidden, so a faded-out button cannot be
        // clicked.
        buttonAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                returnToTopButton.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupScrollListener() {
        notesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // labelSet stops the label and icon being reset on every scroll frame; it is cleared
            // when a drag starts or the scroll direction flips.
            private boolean labelSet = false;
            private int lastDirection = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops at the edge the button points to, for example at the
                    // very top while it reads go to top, the button is hidden and any running
                    // sequence cancelled.
                    if ((scrollDirection == ScrollDirection.GO_TO_TOP && !notesRecycler.canScrollVertically(-1))
                            || (scrollDirection == ScrollDirection.GO_TO_BOTTOM && !notesRecycler.canScrollVertically(1))) {
                        returnToTopButton.setVisibility(View.GONE);
                        if (buttonAnimatorSet.isStarted() || buttonAnimatorSet.isPaused()) {
                            buttonAnimatorSet.cancel();
                        }
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    labelSet = false;
                    if (scrollDirection == ScrollDirection.GO_TO_BOTTOM) {
                        returnToTopButton.setText(bottomButtonText);
                        returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(downArrow, null, null, null);
                    } else {
                        returnToTopButton.setText(topButtonText);
                        returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(upArrow, null, null, null);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int scrollX, int scrollY) {
                super.onScrolled(recyclerView, scrollX, scrollY);
                // A delta of 0 counts as upward, so it sets GO_TO_TOP.
                int direction = scrollY > 0 ? 1 : -1;
                if (direction != lastDirection) {
                    labelSet = false;
                }
                if (direction > 0) {
                    scrollDirection = ScrollDirection.GO_TO_BOTTOM;
                    if (!labelSet) {
                        returnToTopButton.setText(bottomButtonText);
                        returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(downArrow, null, null, null);
                        labelSet = true;
                    }
                } else if (direction < 0) {
                    scrollDirection = ScrollDirection.GO_TO_TOP;
                    if (!labelSet) {
                        returnToTopButton.setText(topButtonText);
                        returnToTopButton.setCompoundDrawablesWithIntrinsicBounds(upArrow, null, null, null);
                        labelSet = true;
                    }
                }
                lastDirection = direction;
            }
        });
        // The touch listener starts and pauses the button sequence on top of the scroll listener's
        // label updates.
        notesRecycler.setOnTouchListener((v, event) -> onNotesTouch(v, event));
    }


    private boolean onNotesTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // The event goes to the list first so it still scrolls; returning true then stops it from
        // going anywhere else.
        view.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (skipNextTouch) {
                    skipNextTouch = false;
                } else {
                    // A finished touch resumes a paused sequence, or starts a new one from alpha
                    // 0; the flag set on tablet taps skips this once.
                    if (buttonAnimatorSet.isPaused()) {
                        buttonAnimatorSet.resume();
                    } else {
                        returnToTopButton.setAlpha(0);
                        returnToTopButton.setVisibility(View.VISIBLE);
                        playButtonAnimation();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While a finger moves, the running sequence pauses if its first child animation
                // has started but is not yet running, that is, while waiting out a start delay, so
                // the button stays visible during the drag.
                if (buttonAnimatorSet.isStarted() && !buttonAnimatorSet.isPaused()) {
                    if (buttonAnimatorSet.getChildAnimations().get(0).isStarted() &&
                            !buttonAnimatorSet.getChildAnimations().get(0).isRunning()) {
                        buttonAnimatorSet.pause();
                    }
                }
                break;
        }
        return true;
    }

    private void playButtonAnimation() {
        // Fade-out runs after fade-in inside the shared set, so its 3000 ms delay counts from the
        // end of the fade-in.
        buttonAnimatorSet.play(fadeOutAnimator).after(fadeInAnimator);
        buttonAnimatorSet.start();
    }

    private void hideReturnButton() {
        // Animates the view's alpha directly, separate from the set, and hides the button once it
        // reaches 0.
        returnToTopButton.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                returnToTopButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideLoading() {
        // Closes the host activity when the presenter reports that loading is finished.
        getActivity().finish();
    }

    @Override
    public void onSlideComplete() {
        AnalyticsTracker compassTracker = AnalyticsTracker.Companion.getInstance();
        // Logs the sign event and counts one completion under this note's completed event name.
        compassTracker.logEvent(getNoteName(), "notes",
                "button", "sign");

        String eventName = getCompletedEventName();
        compassTracker.trackMetric(eventName, 1L);

        if (!isResume) {
            // Only new notes report the time KPI, in whole seconds since onCreate; 95.7 seconds of
            // nanoTime difference reports 95, since the conversion truncates.
            compassTracker.trackMetric(getTimeKpiName(), TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - startTimeNanos));
        }

        // Clears the pending state before handing off to the presenter, which is put into save
        // mode and shown loading.
        resetPendingNote();
        notesPresenter.setSaveEnabled(true);
        notesPresenter.showLoading();
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
        // When the phone header transition reaches the end with details open, the panel collapses,
        // since the expanded header no longer shows.
        if (progress == 1 && detailsExpanded) {
            refreshDetailsToggle();
        }
    }

    private void refreshDetailsToggle() {
        // Collapses the panel only if it is open, so calling this twice cannot reopen it.
        if (detailsExpanded) {
            toggleMoreDetails();
        }
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int i) {

    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

    }

    @Override
    public void scrollBy(float touchX, float touchY) {
        // Turns a window-space touch into a scroll distance by subtracting the list's top; a touch
        // at y 900 on a list whose top is at 300 scrolls by 600 pixels.
        int[] outputCoordinates = new int[2];
        notesRecycler.getLocationInWindow(outputCoordinates);
        int topOffset = outputCoordinates[1];
        try {
            notesRecycler.scrollBy(0, (int) (touchY - topOffset));
        } catch (Exception e) {
            // A failed scroll is logged and otherwise ignored, so the screen keeps working.
            CrashlyticsLogger.recordException(new Exception("Notes scrolling not possible: " + e));
        }
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // The base timeout handling runs first, then the presenter gets its own timeout callback.
        notesPresenter.onTimeout();
    }

    /**
     * Actions passed to the presenter through submitNoteAction: SaveNote for the save on pause,
     * RefreshNote for the refresh button.
     */
    public enum NoteAction {
        RefreshNote,
        SaveNote
    }

    /**
     * Where the floating button jumps: GO_TO_TOP after an upward scroll and GO_TO_BOTTOM after a
     * downward one.
     */
    public enum ScrollDirection {
        GO_TO_TOP,
        GO_TO_BOTTOM
    }
}
