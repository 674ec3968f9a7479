/*
 * Lists the sections of a patient's prescription document and opens a tapped section's details.
 * `onAttach` reads the arguments and builds a document presenter and a section-group presenter.
 * `onViewCreated` binds the list and calls `onTimeout`, which requests the document structure.
 * `showPrescription` loads the first section detail's children into the adapter and, for each
 * child whose control type resolves to SectionGroupID, requests its section group. Each
 * `showSectionGroup` reply replaces the matching row and schedules a scroll to the selected row. A
 * row tap shows details in the right pane on tablets or starts `PrescriptionDetailsActivity` on
 * phones.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse;
import com.drarato.compass.ui.custom.SpacingDecoration;
import com.drarato.compass.ui.notes.view.NoteActionListener;
import com.drarato.compass.ui.patientdetails.adapters.PrescriptionListAdapter;
import com.drarato.compass.ui.patientdetails.contracts.PrescriptionDocumentView;
import com.drarato.compass.ui.patientdetails.contracts.PrescriptionView;
import com.drarato.compass.ui.patientdetails.contracts.SectionGroupRequestView;
import com.drarato.compass.ui.patientdetails.contracts.SectionGroupView;
import com.drarato.compass.ui.patientdetails.diagnoses.PrescriptionPresenter;
import com.drarato.compass.ui.patientdetails.diagnoses.SectionGroupPresenter;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.PrescriptionDetailsActivity;
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality to load structure of each prescription section.
 */
public class PrescriptionSummaryFragment extends PatientDetailBaseFragment implements PrescriptionView,
        SectionGroupView, NoteActionListener, PrescriptionListAdapter.ScrollCallback {

    private final String TAG = PrescriptionSummaryFragment.class.getSimpleName();

    private final int spanCount = 2;

    /**
     * One tracker instance is shared by both presenters and the list adapter.
     */
    private final PageLoadTracker analyticsScreen = new PageLoadTracker("prescription details");

    private RecyclerView summaryList;

    @Nullable
    private PrescriptionListAdapter prescriptionAdapter;

    @Nullable
    private String patientMasterId;

    @Nullable
    private EpisodeOfCareFHIRId episodeOfCare;

    @Nullable
    private PrescriptionDocumentView documentPresenter;

    @Nullable
    SectionGroupRequestView sectionGroupPresenter;

    /**
     * Used as the view type of the first structure request. Each response replaces it with the
     * document view type id it returns, and later requests and section-group calls send that
     * value.
     */
    @Nullable
    private String documentViewType = "27";

    /**
     * Index of the row chosen through `loadDocumentStructure`, or -1 for none. It gates
     * `scrollToSelected` and the tablet auto-click in `showSectionGroup`.
     */
    private int selectedIndex = -1;


    /**
     * Positions here match adapter positions, because `showPrescription` clears the adapter and
     * adds these children in order, and `showSectionGroup` updates both at the same index.
     */
    @Nullable
    private List<Child> children = new ArrayList<>();

    private LinearLayout rightPane;

    private TextView summaryTitle;

    private int modalityTypeId;

    /**
     * If the selected row has no laid-out view holder, the list jumps to it first. The
     * click-or-scroll step is then posted so it runs after that layout.
     */
    private void scrollToSelected() {
        if (!canShowUi() || selectedIndex == -1) {
            return;
        }
        if (summaryList.findViewHolderForLayoutPosition(selectedIndex) == null) {
            summaryList.scrollToPosition(selectedIndex);
        }
        scrollWhenReady(summaryList);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("patient_master_id"))) {
            patientMasterId = arguments.getString("patient_master_id");
            episodeOfCare = arguments.getParcelable("episode_of_care");
            modalityTypeId = arguments.getInt("modality_type_id");
        }
    }

    /**
     * Clicks row 0 when its view holder exists. Otherwise it posts itself again through
     * `scrollWhenReady`, retrying on later message-loop passes until row 0 has been laid out.
     */
    private void clickFirstOrScroll(RecyclerView recyclerView) {
        if (recyclerView.findViewHolderForLayoutPosition(0) != null) {
            recyclerView.findViewHolderForLayoutPosition(0).itemView.performClick();
        } else {
            scrollWhenReady(recyclerView);
        }
    }

    /**
     * The keys written here must match those read in `readArguments`, which skips all of them when
     * the patient id is empty.
     */
    @NonNull
    public static PrescriptionSummaryFragment newInstance(String patientMasterId,
                                                          EpisodeOfCareFHIRId episodeOfCareId, int modalityTypeId) {
        Bundle arguments = new Bundle();
        arguments.putString("patient_master_id", patientMasterId);
        arguments.putParcelable("episode_of_care", episodeOfCareId);
        arguments.putInt("modality_type_id", modalityTypeId);
        PrescriptionSummaryFragment prescriptionSummaryFragment = new PrescriptionSummaryFragment();
        prescriptionSummaryFragment.setArguments(arguments);
        return prescriptionSummaryFragment;
    }

    /**
     * Maps the child's section value to a title string. For example, "104" gives the fluid-details
     * title, and any value not listed gives an empty title.
     */
    private void updateTitle(int position) {
        String sectionName;
        switch (children.get(position).getValue()) {
            case "98":
                sectionName = getString(R.string.access_details);
                break;
            case "99":
                sectionName = getString(R.string.adequacy_details);
                break;
            case "101":
                sectionName = getString(R.string.bmm_details);
                break;
            case "103":
                sectionName = getString(R.string.nutrition_details);
                break;
            case "104":
                sectionName = getString(R.string.fluid_details);
                break;
            case "105":
                sectionName = getString(R.string.treatment_details);
                break;
            case "106":
                sectionName = getString(R.string.anemia_details);
                break;
            case "100":
                sectionName = getString(R.string.dialysis_rx_details);
                break;
            default:
                sectionName = "";
        }
        summaryTitle.setText(sectionName);
    }

    private void createDocumentPresenter() {
        documentPresenter = new PrescriptionPresenter(getContext(), this, analyticsScreen,
                ApiEndpoints.RequestFactory.getDocumentStructureDetails(), new SchedulerTransformers());
    }

    private void createSectionGroupPresenter() {
        sectionGroupPresenter = new SectionGroupPresenter(getContext(), this, analyticsScreen,
                ApiEndpoints.RequestFactory.getDocumentSection(), new SchedulerTransformers());
    }

    /**
     * Every call logs a summary selection first. On tablets the container's views are cleared and
     * a `SectionContainerFragment` replaces them, with this fragment as listener so its note
     * actions arrive in `onNoteAction`. On phones the section opens in an activity with
     * `ElementType.Default` and the section name is logged.
     */
    private void openDetails(View rootView, int position) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance();
        analyticsTracker.logEvent("summary", "details", "select", "summary");

        if (UiUtils.isTablet(rootView.getContext())) {
            rightPane.setVisibility(View.VISIBLE);
            updateTitle(position);
            FrameLayout fragmentContainer = rootView.findViewById(R.id.fragment_container);
            fragmentContainer.removeAllViews();
            SectionContainerFragment fragment = SectionContainerFragment.newInstance(
                    children.get(position).getValue(), patientMasterId, episodeOfCare, modalityTypeId);
            fragment.setListener(this);
            replaceChildFragmentSimple(fragment, R.id.fragment_container, SectionContainerFragment.TAG);
        } else {
            PrescriptionDetailsActivity.startActivity(getActivity(),
                    children.get(position).getValue(), ElementType.Default, patientMasterId,
                    children.get(position).getSectionName(), episodeOfCare, modalityTypeId);
            logEvent("details", "summary", "select", children.get(position).getSectionName());
        }
    }

    /**
     * Together with `showProgress`, this toggles the adapter's loading state for the presenter.
     */
    @Override
    public void hideProgress() {
        prescriptionAdapter.setLoading(false);
    }

    /**
     * Only the first section detail is used. Nothing changes if the UI can't be shown, there are
     * no details, or that detail has no children.
     */
    @Override
    public void showPrescription(@NonNull final PrescriptionResponse prescription) {
        List<PrescriptionResponse.SectionDetail> details = prescription.getReturnObject().getSectionDetails();
        boolean hasDetails = !details.isEmpty();
        if (!canShowUi() || !hasDetails
                || details.get(0).getChildren().isEmpty()) {
            return;
        }
        children = prescription.getReturnObject().getSectionDetails().get(0).getChildren();
        documentViewType = Integer.toString(prescription.getReturnObject().getDocumentViewTypeID());
        prescriptionAdapter.clearChildren();

        // Each child starts unloaded. A section-group request is made only when both the control
        // type id and the group id are positive and the control type resolves to SectionGroupID.
        // `showSectionGroup` later marks the row loaded.
        for (Child child : children) {
            child.setLoaded(false);
            prescriptionAdapter.addChild(child);
            if (child.getSectionControlTypeID() > 0 && child.getSectionGroupID() > 0) {
                switch (ElementType.fromValue(child.getSectionControlTypeID())) {
                    case SectionGroupID:
                        try {
                            sectionGroupPresenter.getSectionGroup(documentViewType, patientMasterId,
                                    episodeOfCare.getEpisodeOfCareID(), Integer.toString(child.getSectionGroupID()),
                                    episodeOfCare.getDialysisModalityTypeID());
                        } catch (NumberFormatException numberFormatException) {
                            CrashlyticsLogger.recordException(new Exception("Invalid ID when showing Prescription" +
                                    " Document Structure: " + numberFormatException));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Sizing the view cache to the row count keeps off-screen rows' views alive instead of
        // rebinding them.
        summaryList.setItemViewCacheSize(children.size());
        if (UiUtils.isTablet(getContext()) && UiUtils.isLandscape(getContext())) {
            summaryList.scrollToPosition(2);
        }
    }

    /**
     * Uses only the first child of the first returned group. The row is found through the
     * response's section id, marked loaded, and written to the adapter and to `children` at the
     * same position.
     */
    @Override
    public void showSectionGroup(@NonNull final SectionGroupResponse sectionGroupResponse) {
        if (canShowUi()) {
            if (sectionGroupResponse.getReturnObject().size() > 0
                    && !sectionGroupResponse.getReturnObject().get(0).getChildren().isEmpty()) {
                Child child = sectionGroupResponse.getReturnObject().get(0).getChildren().get(0);
                if (child != null) {
                    int positionWithId = prescriptionAdapter.findPositionBySectionId(
                            sectionGroupResponse.getReturnObject().get(0).getSectionID());
                    child.setLoaded(true);
                    prescriptionAdapter.setChildAt(positionWithId, child);
                    children.set(positionWithId, child);
                    try {
                        // A null value becomes "-1" so the comparison below can't throw.
                        String controlType = child.getValue() == null ? "-1" : child.getValue();
                        // On a tablet with nothing selected yet, the row whose value is "104" is
                        // clicked automatically. If that row has no view holder, the resulting
                        // `NullPointerException` is caught and recorded instead.
                        if (UiUtils.isTablet(getContext()) && controlType.equals("104") && selectedIndex == -1) {
                            summaryList.findViewHolderForAdapterPosition(positionWithId).itemView.performClick();
                        }
                    } catch (NumberFormatException numberFormatException) {
                        CrashlyticsLogger.recordException(new Exception("Invalid data when showing Section Group: "
                                + numberFormatException));
                    } catch (NullPointerException nullPointerException) {
                        CrashlyticsLogger.recordException( new Exception("Illegal referencing in the view holder when" +
                                " showing Section Group: " + nullPointerException));
                    }
                }
            }
            // Runs for every reply the UI can show, even an empty one. The 300 ms delay gives the
            // list time to lay out the updated row.
            summaryList.postDelayed(this::scrollToSelected, 300);
        }
    }

    protected void bindViews(@NonNull View rootView) {
        summaryList = rootView.findViewById(R.id.prescription_summary_rv);
        rightPane = rootView.findViewById(R.id.right_pane);
        summaryTitle = rootView.findViewById(R.id.summary_title_tv);
        summaryList.addItemDecoration(new SpacingDecoration((int) getResources().getDimension(R.dimen.margin_micro),
                (int) getResources().getDimension(R.dimen.margin_micro), 0, 0));

        // The adapter receives the initial empty `children` list; rows are later added through
        // `clearChildren` and `addChild`.
        prescriptionAdapter = new PrescriptionListAdapter(children, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AndroidUtils.isNullOrEmpty(children)
                        || children.get(position) == null || children.get(position).getValue() != null) {
                    openDetails(rootView, position);
                    // After opening the details, the tap is logged under a section name derived
                    // from the value, using the same mapping as `updateTitle`. Unknown values log
                    // nothing.
                    String controlType = children.get(position).getValue() == null ? "-1"
                            : children.get(position).getValue();
                    String sectionType;
                    switch (controlType) {
                        case "98":
                            sectionType = "access_details";
                            break;
                        case "99":
                            sectionType = "adequacy_details";
                            break;
                        case "101":
                            sectionType = "bone_details";
                            break;
                        case "103":
                            sectionType = "nutrition_details";
                            break;
                        case "104":
                            sectionType = "fluid_details";
                            break;
                        case "105":
                            sectionType = "treatment_details";
                            break;
                        case "106":
                            sectionType = "anemia_details";
                            break;
                        case "100":
                            sectionType = "dialysis_rx";
                            break;
                        default:
                            sectionType = "";
                    }
                    if (!TextUtils.isEmpty(sectionType)) {
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance();
                        analyticsTracker.logEvent("summary", "details", "select", analyticsTracker.sanitizeName(sectionType));
                    }
                }
            }
        }, this, analyticsScreen);
        summaryList.setAdapter(prescriptionAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read before the presenters are built, so `onTimeout` from `onViewCreated`
        // already sees `episodeOfCare` and the modality type.
        readArguments();
        createDocumentPresenter();
        createSectionGroupPresenter();
        if (documentPresenter != null) {
            documentPresenter.resetTracker();
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_prescription_summary, container, false);
    }

    @Override
    public void onDestroy() {
        if (documentPresenter != null) {
            documentPresenter.release();
        }
        if (sectionGroupPresenter != null) {
            sectionGroupPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before the first request, because `showPrescription` and
        // `showProgress` use the adapter and the list.
        bindViews(view);
        onTimeout();
    }

    /**
     * The right pane is shown for every action. Only the two medication link types open the
     * details activity, with the link's value and a medications title.
     */
    @Override
    public void onNoteAction(@NonNull ElementType elementType, String header,
                             int sectionGroupId, String value) {
        rightPane.setVisibility(View.VISIBLE);

        switch (elementType) {
            case HomeMedicationLink:
            case TreatmentMedicationLink:
                // Passes the link's value as the section value.
                PrescriptionDetailsActivity.startActivity(getActivity(),
                        value, elementType, patientMasterId,
                        getString(R.string.medications), episodeOfCare, modalityTypeId);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress() {
        prescriptionAdapter.setLoading(true);
    }

    /**
     * Shows or hides the right-hand details pane.
     */
    public void setSummaryVisible(boolean visible) {
        rightPane.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The retry is posted to `summaryList`'s queue even when another `RecyclerView` is passed, so
     * it runs after the list's pending layout.
     */
    protected void scrollWhenReady(RecyclerView recyclerView) {
        summaryList.post(() -> clickFirstOrScroll(recyclerView));
    }

    /**
     * Records the chosen row, then re-requests the structure. The rebuilt rows and their
     * section-group replies end in `scrollToSelected` for that row.
     */
    public void loadDocumentStructure(int position) {
        if (documentPresenter != null) {
            selectedIndex = position;
            documentPresenter.getPrescriptionDocumentStructure(documentViewType, episodeOfCare.getDialysisModalityTypeID());
        }
    }

    /**
     * Requests the structure again without changing `selectedIndex`, using the last view type the
     * server returned.
     */
    @Override
    public void onTimeout() {
        if (documentPresenter != null) {
            documentPresenter.getPrescriptionDocumentStructure(documentViewType, episodeOfCare.getDialysisModalityTypeID());
        }
    }

    /**
     * `y` is a window coordinate, so the list's top in the window is subtracted from it. For
     * example, y = 900 with the list top at 300 scrolls down by 600. Values at or above the list's
     * top (a zero or negative difference) cause no scroll.
     */
    @Override
    public void scrollTo(float x, float y) {
        int listPosition[] = new int[2];
        summaryList.getLocationInWindow(listPosition);
        int yScroll = (int) (y - listPosition[1]);
        if (yScroll > 0) {
            summaryList.scrollBy(0, yScroll);
        }
    }
}
