/*
 * Shows a quick-comment section as chips for its selected comment items, plus a select/open toggle
 * for choosing more. bind() must run first: it stores the child, presenter and listeners and looks
 * up the views. populateSelected then rebuilds the chips from the presenter's selected list merged
 * with the selection items in the child tree, or from the tree alone when the presenter returns
 * none. Tapping select opens a QuickCommentBottomSheet on phones, which refreshes the chips when
 * done, and on tablets expands an inline list of item views built by DynamicViewFactory. Removing
 * a chip passes the item to presenter.selectChild and, on tablets, reports the section header to
 * the note action listener.
 */
package com.drarato.compass.ui.prescription.containers;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.note.presenter.NotePresenter;
import com.drarato.compass.ui.notes.view.NoteActionListener;
import com.drarato.compass.ui.notes.view.NoteItem;
import com.drarato.compass.ui.notes.view.PrescriptionItemListener;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.PrescriptionPresenter;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CommonUtils;
import com.drarato.compass.util.UiUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class QuickCommentContainerView extends LinearLayout implements NoteItem, AdapterView.OnItemSelectedListener {
    private LinearLayout optionsContainer;

    private LinearLayout optionsList;

    private TextView selectTv;
    private TextView openTv;
    private FlowLayout selectedCommentsLayout;
    /**
     * Number of chips shown: reset and recounted by populateSelected, decremented on chip removal,
     * and fed to updateSelectedLabel.
     */
    private int selectedCount;
    /**
     * Flipped on each expandOptions call and passed to toggleVisibility, so successive calls
     * alternate between the two visibility states.
     */
    private boolean expanded = false;

    private TextView clearTv;
    /**
     * Scratch list refilled by mergeApiComments on every call, holding each multi- or
     * single-selection item in the child tree in depth-first order.
     */
    private List<Child> apiComments = new ArrayList<>();
    @Nullable
    private QuickCommentBottomSheet bottomSheet;
    private Child child;
    @Nullable
    private PrescriptionPresenter presenter;
    private boolean childSelected = false;
    private NoteActionListener noteActionListener;
    private String sectionName;
    private PrescriptionItemListener itemListener;
    private DynamicContainerParameters params;

    public QuickCommentContainerView(DynamicContainerParameters params) {
        super(params.getContext());
        this.params = params;
        LinearLayout.inflate(getContext(), R.layout.layout_quick_comment_container, this);
    }

    /**
     * Walks the tree depth first, adding a chip and counting each multi- or single-selection item
     * whose value equals the string true. The comparison is case-sensitive, so items valued true,
     * false and TRUE add one chip.
     */
    private void addSelectedComments(Child child) {
        if ((child.getSectionControlTypeID() == ElementType.MultiSelectionItem.getValue() ||
                child.getSectionControlTypeID() == ElementType.SingleSelectionItem.getValue()) &&
                TextUtils.equals(child.getValue(), "true")) {
            selectedCount++;
            selectedCommentsLayout.addView(createCommentView(child));

        }
        for (Child x : child.getChildren()) {
            addSelectedComments(x);
        }
    }

    /**
     * Reuses the care alert chip layout with the quick comment background; its close icon removes
     * this chip through onRemoveComment.
     */
    private View createCommentView(@NonNull Child x) {
        View view = View.inflate(getContext(), R.layout.item_care_alerts, null);
        view.setBackgroundResource(R.drawable.quick_comment_background);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv = view.findViewById(R.id.care_alert_tv);
        tv.setTextColor(getResources().getColor(R.color.steel, null));

        ImageView cancelIv = view.findViewById(R.id.cancel_iv);
        cancelIv.setImageResource(R.drawable.ic_chip_close);
        tv.setText(x.getSectionName());
        cancelIv.setOnClickListener(v -> onRemoveComment(view, x, v));
        return view;
    }

    // Reports the header of the matching section group, or the group itself when it has no header.
    private void notifyNoteAction(Child child) {
        Child parent = null;
        // Casts the presenter to NotePresenter, so this path needs the container bound with one.
        // The first top-level child sharing the item's section group ID is taken as its group.
        for (Child x : ((NotePresenter) presenter).children) {
            if (x.getSectionGroupID().equals(child.getSectionGroupID())) {
                parent = x;
                break;
            }
        }

        if (parent != null) {
            // Reset before each scan, so a header found on an earlier call does not suppress the
            // fallback report on this one.
            childSelected = false;
            for (Child th : parent.getChildren()) {
                if (ElementType.headerTypeIds.contains(th.getSectionControlTypeID())) {
                    childSelected = true;
                    noteActionListener.onNoteAction(ElementType.fromValue(th.getSectionControlTypeID()), parent.getSectionName(), th.getSectionGroupID(), th.getValue());
                    break;
                }
            }
            // Without a header child, the group reports its own type, group ID and value with an
            // empty section name.
            if (!childSelected) {
                noteActionListener.onNoteAction(ElementType.fromValue(parent.getSectionControlTypeID()), "", parent.getSectionGroupID(), parent.getValue());
            }
        }
    }

    private void onSelectClick(DynamicContainerParameters containerParams, View v) {

        // On phones, a copy of the parameters carrying the presenter's resolved child drives a
        // bottom sheet whose callback refreshes the chips. The context must be an
        // AppCompatActivity for the fragment manager cast.
        if (!UiUtils.isTablet(getContext())) {
            Child resolvedChild = presenter.resolveChild(containerParams.getChild());
           DynamicContainerParameters parameters= containerParams.copy(getContext(), containerParams.getCurrentControlType(), resolvedChild, containerParams.getParentControlType(), containerParams.getPresenter(), containerParams.getHeaderClickListener(), containerParams.getCompNotesSummaryContract(), containerParams.getSectionName(), containerParams.getQuickCommentClickListener(),containerParams.getPageLoadTracker());
            bottomSheet = new QuickCommentBottomSheet(parameters, this::refreshAfterBottomSheet);
            bottomSheet.setCancelable(true);
            bottomSheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), QuickCommentBottomSheet.class.getName());
        } else {
            expandOptions();
            toggleVisibility(true);
            // These settings come after toggleVisibility and override it, so on tablets this path
            // always ends with the options visible, the open label shown and the chips hidden.
            selectTv.setVisibility(GONE);
            openTv.setVisibility(VISIBLE);
            optionsContainer.setVisibility(VISIBLE);
            selectedCommentsLayout.setVisibility(GONE);

        }
    }

    private void onOpenClick(View v) {
        // toggleVisibility also repopulates the chips; the assignments after it override its
        // visibility choices, leaving the select label and chips visible and the options hidden.
        toggleVisibility(false);
        selectTv.setVisibility(VISIBLE);
        openTv.setVisibility(GONE);
        optionsContainer.setVisibility(GONE);
        selectedCommentsLayout.setVisibility(VISIBLE);
    }

    private void onRemoveComment(View view, Child child, View v) {
        // Removes the chip and lowers the count directly, without a full repopulation, then
        // relabels the select text from the new count.
        selectedCommentsLayout.removeView(view);
        presenter.selectChild(child);
        selectedCount--;
        updateSelectedLabel(selectedCount);
        if (UiUtils.isTablet(getContext())) {
            notifyNoteAction(child);
        }

    }

    /**
     * Bottom sheet callback: re-resolves the bound child so the chips reflect choices made in the
     * sheet.
     */
    private void refreshAfterBottomSheet() {

        Child resolvedChild = presenter.resolveChild(child);
        populateSelected(resolvedChild, presenter, true);


    }

    private void onClearClick(View view) {
        DynamicViewFactory.setEnabledRecursively(this, false);

    }

    private void updateSelectedLabel(int i) {
        // A count above zero fills the quick_comment_selected format, so 2 shows that string with
        // 2; zero or below shows the plain quick_comment_select string.
        String label = i > 0 ? String.format(getResources().getString(R.string.quick_comment_selected), i) : getResources().getString(R.string.quick_comment_select);
        selectTv.setText(label);
    }

    private void populateSelected(@NonNull Child child, @Nullable PrescriptionPresenter presenter,boolean clear) {
        // Clearing chips and count first keeps repeated calls from stacking duplicate chips.
        selectedCommentsLayout.removeAllViews();
        selectedCount = 0;
        List<Child> allSelectedChildList = presenter.getChildList(child);
        // With a non-empty selected list, chips come from the merge; otherwise the tree's own true
        // values are used.
        if (!AndroidUtils.isNullOrEmpty(allSelectedChildList)) {
            List<Child> mergedComments = mergeApiComments(child, allSelectedChildList);
            for (Child selected : mergedComments) {
                if (TextUtils.equals(selected.getValue(), "true")) {
                    selectedCount++;
                    selectedCommentsLayout.addView(createCommentView(selected));
                }
            }

            updateSelectedLabel(selectedCount);
        } else {
            addSelectedComments(child);
            updateSelectedLabel(selectedCount);
        }
    }

    // Prefers the locally selected state of each comment over the one from the API.
    private List<Child> mergeApiComments(@NonNull Child child, List<Child> allSelectedChildList) {
        apiComments.clear();
        setApiQuickCommentsData(child);
        List<Child> mergedComments = new ArrayList<>();
        for (Child api : apiComments) {
            boolean found = false;
            for (Child selected : allSelectedChildList) {
                // Matching is by model row ID and the result follows tree order, not the selected
                // list's order. For example, tree items A, B and C with a selected entry for B
                // yield A, the selected B, then C.
                if (selected.getModelRowID().equals(api.getModelRowID())) {
                    found = true;
                    mergedComments.add(selected);
                    break;
                }
            }
            if (!found) {
                mergedComments.add(api);
            }

        }
        return mergedComments;
    }


    private void toggleVisibility(boolean show) {
        if (show) {
            selectTv.setVisibility(VISIBLE);
            openTv.setVisibility(GONE);
            optionsContainer.setVisibility(GONE);
            selectedCommentsLayout.setVisibility(VISIBLE);
        } else {
            selectTv.setVisibility(GONE);
            openTv.setVisibility(VISIBLE);
            optionsContainer.setVisibility(VISIBLE);
            selectedCommentsLayout.setVisibility(GONE);
        }
        // Every toggle also rebuilds the chips from the presenter's resolved child.
        Child resolvedChild = presenter.resolveChild(child);
        populateSelected(resolvedChild, presenter,true);
    }

    /**
     * Collects selection items in depth-first preorder into apiComments; the caller clears the
     * list first.
     */
    private void setApiQuickCommentsData(Child child) {
        if (child.getSectionControlTypeID() == ElementType.MultiSelectionItem.getValue() || child.getSectionControlTypeID() == ElementType.SingleSelectionItem.getValue()) {
            apiComments.add(child);
        }
        for (Child x : child.getChildren()) {
            setApiQuickCommentsData(x);
        }

    }

    /**
     * Must run before any other method, since it assigns the presenter, child, listeners and view
     * references they read. The first population uses the child as passed in; later refreshes
     * resolve it through the presenter.
     */
    @NonNull
    public LinearLayout bind(DynamicContainerParameters containerParams) {
        this.child = containerParams.getChild();
        presenter = containerParams.getPresenter();
        sectionName = containerParams.getSectionName();
        itemListener = containerParams.getQuickCommentClickListener();
        noteActionListener = containerParams.getHeaderClickListener();
        optionsContainer = findViewById(R.id.quick_comments_options_layout);
        selectedCommentsLayout = findViewById(R.id.selected_comments_layout);
        selectTv = findViewById(R.id.quick_comment_select_tv);
        // Tags the select label with a fixed prefix plus the section name after
        // CommonUtils.removeSpaces.
        selectTv.setContentDescription("quick_comment_select_tv-" + CommonUtils.removeSpaces(containerParams.getChild().getSectionName()));
        openTv = findViewById(R.id.quick_comment_select_open_tv);
        selectTv.setOnClickListener(v -> onSelectClick(containerParams, v));
        openTv.setOnClickListener(this::onOpenClick);
        populateSelected(child, presenter, false);
        return this;
    }

    /**
     * Reports the select label's vertical window position to the item listener when one is set,
     * then flips the expanded flag. It rebuilds the option list from the resolved child's
     * children, each made by DynamicViewFactory with the resolved child's type as parent type and
     * an empty section name.
     */
    public void expandOptions() {
        int[] location = new int[2];
        selectTv.getLocationInWindow(location);
        int y = location[1];
        if (itemListener != null) {
            itemListener.onItemSelected(y, this, params);
        }
        optionsList = findViewById(R.id.quick_comments_options_list);
        // Clearing first keeps repeated expands from stacking duplicate option views.
        optionsList.removeAllViews();
        expanded = !expanded;
        toggleVisibility(expanded);
        Child resolvedChild = presenter.resolveChild(child);
        for (Child x : resolvedChild.getChildren()) {
            View itemView = DynamicViewFactory.createView(params.copy(getContext(), ElementType.fromValue(x.getSectionControlTypeID()), x, ElementType.fromValue(resolvedChild.getSectionControlTypeID()), presenter, noteActionListener, null, "", itemListener,params.getPageLoadTracker()));
            optionsList.addView(itemView);
        }
        optionsList.setVisibility(VISIBLE);
        optionsList.refreshDrawableState();
        // The clear listener is looked up and reattached on every expand.
        clearTv = findViewById(R.id.clear_tv);
        clearTv.setOnClickListener(v -> onClearClick(v));

    }


    /**
     * Spinner selection callbacks required by the interface; both are empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
