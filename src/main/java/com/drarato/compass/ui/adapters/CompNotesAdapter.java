/*
 * Shows note sections (Child items) in a RecyclerView, with one placeholder row for a progress
 * spinner or an empty message when there is nothing else to show. Callers change content through
 * addChild, clearChildren, setChildren and updateChild, which edit a private backing list and
 * submit a fresh copy to the ListAdapter differ. Each note row binds its Child to a summary view
 * and shows either content or a shimmer depending on load state. On tablets one row is kept
 * highlighted as selected. Row selections and quick-comment actions go to the NoteActionListener,
 * and scrolling is requested through NoteScrollCallback. selectedPosition, lastSectionGroupId and
 * initialLoad are shared by all holders, so the highlight and the first-load scroll depend on the
 * order in which rows are bound.
 */
package com.drarato.compass.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.ui.custom.EmptyViewHolder;
import com.drarato.compass.ui.custom.VisibilityViewHolder;
import com.drarato.compass.ui.notes.containers.CompNotesSummaryView;
import com.drarato.compass.ui.notes.view.NoteItem;
import com.drarato.compass.ui.notes.view.PrescriptionItemListener;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.ui.note.presenter.NotePresenter;

import java.util.ArrayList;
import java.util.List;

public class CompNotesAdapter extends ListAdapter<Child, RecyclerView.ViewHolder> {

    /**
     * Both checks use equals, so an item that changes in any field counts as a removal plus an
     * insertion rather than an in-place update.
     */
    private static final DiffUtil.ItemCallback<Child> diffCallback = new DiffUtil.ItemCallback<Child>() {
        @Override
        public boolean areItemsTheSame(@NonNull Child oldItem, @NonNull Child newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull Child oldItem, @NonNull Child newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Backing list that the mutators edit. A copy is submitted on each change because ListAdapter
     * ignores a resubmitted instance it already holds, so mutating that list in place would leave
     * no difference to detect.
     */
    private List<Child> childList = new ArrayList<>();
    private NoteActionListener listener;
    private NotePresenter notesFragment;
    private PageTracker displayOptions;
    /**
     * Adapter position of the highlighted row, or -1 while none is selected; every holder reads
     * and writes it.
     */
    private int selectedPosition = -1;
    /**
     * Stays true until row 0 is first bound with loaded content, which posts a one-time scroll to
     * the top; updateChild sets it again when row 0 is replaced by an unloaded child.
     */
    private boolean initialLoad = true;
    /**
     * Section group ID last passed to applyHighlight; selecting the same group again skips
     * re-highlighting and re-scrolling.
     */
    private int lastSectionGroupId = -1;
    /**
     * Records, during onItemSelected, whether a header-type child was found and reported for the
     * matched section.
     */
    private boolean hasControlMatch = false;
    private final NoteScrollCallback scrollCallback;
    /**
     * While true, every row is given the progress view type whatever the list holds.
     */
    private boolean emptyMode;
    /**
     * Bound to the main looper, so the full refresh posted by setChildren runs after the current
     * call returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean enabled;

    public CompNotesAdapter(NoteActionListener listener, NotePresenter notesFragment,
                            NoteScrollCallback scrollCallback, boolean enabled, PageTracker displayOptions) {
        super(diffCallback);
        //List should never be null.
        submitList(new ArrayList<Child>());

        this.listener = listener;
        this.notesFragment = notesFragment;
        this.scrollCallback = scrollCallback;
        this.enabled = enabled;
        this.displayOptions = displayOptions;
    }
    private View inflateItem(@NonNull ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private void notifyItemAt(int position) {
        notifyItemChanged(position);
    }

    /**
     * new Handler() with no argument binds to the calling thread's looper, so this must be called
     * on a thread that has one; the refresh then runs on a later pass of that loop.
     */
    private void notifyItemDelayed(int position) {
        new Handler().post(() -> notifyItemAt(position));
    }

    /**
     * These codes must match the cases in onCreateViewHolder. emptyMode wins over the list
     * contents: with three children and emptyMode set, getItemCount returns 3 and all three rows
     * get the progress type.
     */
    @Override
    public int getItemViewType(int position) {
        final int PROGRESS_VIEW = 0;
        final int EMPTY_VIEW = 1;
        final int NOTE_ITEM_VIEW = 2;

        if (emptyMode) {
            return PROGRESS_VIEW;
        }

        // Let's handle case where an emptyView should be shown.
        if (getCurrentList().isEmpty()) return EMPTY_VIEW;
        return NOTE_ITEM_VIEW;
    }

    @Override
    public int getItemCount() {
        // An empty list still has one row: the progress row in emptyMode, else the empty message.
        return Math.max(1, super.getItemCount());
    }

    @Override
    public void onCurrentListChanged(@NonNull List<Child> previousList, @NonNull List<Child> currentList) {
        // The diff counts no row for an empty list, so a change to or from one refreshes every row.
        if (previousList.isEmpty() != currentList.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * On an empty list, position 0 is the EmptyViewHolder and gets the no-record message; the
     * progress holder needs no binding.
     */
    @Override
    public void onBindViewHolder(@Nullable RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof NoteViewHolder) {
            ((NoteViewHolder) holder).bind(position);
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).showEmptyMessage(R.string.no_record_found);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: //Progress state view
                return  new VisibilityViewHolder(inflateItem(parent, R.layout.progress_list_item));
            case 1: //Empty state view
                return new EmptyViewHolder(inflateItem(parent, R.layout.empty_list_item));
            case 2: //Item view
                return new NoteViewHolder(inflateItem(parent, R.layout.comp_notes_list_item));
            default:
                break;
        }
        return null;
    }



    /**
     * Appends and resubmits a copy. The differ may finish asynchronously, so getCurrentList can
     * still return the old list right after this call.
     */
    public void addChild(Child child) {
        childList.add(child);
        submitList(new ArrayList<>(childList));
    }

    public void clearChildren() {
        childList.clear();
        submitList(new ArrayList<>(childList));
    }

    /**
     * Copies the given list, so later edits the caller makes to it do not reach the adapter. The
     * posted notifyDataSetChanged rebinds every row even where the diff found no change, which
     * reapplies the highlight state.
     */
    public void setChildren(List<Child> childList) {
        this.childList.clear();
        this.childList.addAll(childList);
        submitList(new ArrayList<>(this.childList));
        mainHandler.post(this::notifyDataSetChanged);
    }

    /**
     * Switching modes changes every row's view type without changing the list, so the diff sees
     * nothing; the posted full refresh makes the rows be recreated with the new type.
     */
    public void setEmptyMode(boolean emptyMode) {
        this.emptyMode = emptyMode;
        new Handler().post(this::notifyDataSetChanged);
    }

    /**
     * i must be a valid index into the backing list, or set throws IndexOutOfBoundsException.
     * notifyItemChanged forces row i to rebind even when the new child equals the old one.
     */
    public void updateChild(int i, Child child) {
        if (i == 0 && !child.isLoaded()) {
            initialLoad = true;
        }
        childList.set(i, child);
        submitList(new ArrayList<>(childList));
        notifyItemChanged(i);
    }

    public interface NoteActionListener {
        void onQuickCommentSelected(int position, ElementType elementType,
                                    String headerText, int sectionGroupID, String value);
    }

    public interface NoteScrollCallback {
        void scrollToPosition(int index);

        void scrollBy(float xMotion, float yMotion);
    }

    /**
     * Holder for one note section. It receives both header-link and quick-comment events from its
     * summary view.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements PrescriptionItemListener, com.drarato.compass.ui.notes.view.NoteActionListener {

        private CompNotesSummaryView summaryView;
        private Context context;

        private NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            // The comp_notes_list_item layout's root must be a CompNotesSummaryView, or this cast
            // throws.
            summaryView = (CompNotesSummaryView) itemView;
            summaryView.setOnHeaderLinkClickListener(this);
            summaryView.setOnQuickCommentClickListener(this);
            context = summaryView.getContext();
        }

        // Binds the child at the given position and restores the selection highlight.
        private void bind(int position) {
            Child child = getItem(position);
            summaryView.bind(child, notesFragment, displayOptions);
            if (child.isLoaded()) {
                summaryView.showContent();
                // The flag is cleared before the 400 ms delayed scroll is posted, so later rebinds
                // of row 0 do not scroll again.
                if (position == 0 && CompNotesAdapter.this.initialLoad) {
                    CompNotesAdapter.this.initialLoad = false;
                    new Handler().postDelayed(() -> scrollToTop(), 400);
                }
            } else {
                summaryView.showShimmer();
            }

            // While nothing is selected, the first bound row whose section group ID is 82 or 149
            // becomes the selected row; binding order decides which row that is.
            if(selectedPosition == -1){
                int sectionGroupID = child.getSectionGroupID();
                if(sectionGroupID == 82 || sectionGroupID == 149){
                    selectedPosition = position;
                }
            }
            // On tablets the selected row gets the border and its quick comment is clicked
            // programmatically. Every other row gets a plain background, which clears a border
            // left on a recycled view.
            if (UiUtils.isTablet(context) && position == selectedPosition) {
                applyHighlight(child.getSectionGroupID());
                clickQuickComment();
            } else {
                GradientDrawable shape = new GradientDrawable();
                summaryView.setBackground(shape);
            }

            summaryView.setContentDescription(child.getSectionName());

            // The refresh button may be absent from the layout. When it is present, its colour and
            // enabled state both follow isRefreshButtonEnabled.
            Button refreshBtn = summaryView.findViewById(R.id.right_btn);
            if(refreshBtn != null){
                if(child.isRefreshButtonEnabled()){
                    refreshBtn.setTextColor(ContextCompat.getColor(context, R.color.bright_sky_blue_secondary));
                }else{
                    refreshBtn.setTextColor(ContextCompat.getColor(context, R.color.gunmetal_12));
                }
                refreshBtn.setEnabled(child.isRefreshButtonEnabled());
            }


        }

        /**
         * Returns the first of the presenter's children whose section group ID equals that of the
         * child in parameters, or null if none does. The presenter must be a NotePresenter, or the
         * cast throws ClassCastException.
         */
        private Child findMatchingChild(DynamicContainerParameters parameters){
            NotePresenter presenter = (NotePresenter)parameters.getPresenter();
            Child match = null;
            for(Child child : presenter.children){
                if(child.getSectionGroupID().equals(parameters.getChild().getSectionGroupID())){
                    match = child;
                    break;
                }
            }
            return match;
        }

        /**
         * Re-entry guard. callOnClick can lead back here through this holder's quick-comment
         * listener, and the flag stops that loop; finally resets it even if the click throws.
         */
        private boolean clickingQuickComment;

        private void clickQuickComment(){
            if (!UiUtils.isTablet(context) || clickingQuickComment) return;
            View quickCommentBtn = summaryView.findViewById(R.id.quick_comment_select_tv);
            if(quickCommentBtn == null) return;
            clickingQuickComment = true;
            try {
                quickCommentBtn.callOnClick();
            } finally {
                clickingQuickComment = false;
            }
        }

          //Fires when the user selects something in the header container.
          @Override
          public void onItemSelected(int index, @NonNull NoteItem noteItem, DynamicContainerParameters parameters) {
            //Refresh the previously selected card when another card is selected.
            if (selectedPosition != getAdapterPosition() && selectedPosition != -1) {
                  notifyItemChanged(selectedPosition);
            }
            // The tapped row becomes selected before the lookup, so the selected position moves
            // even when no matching child is found.
            selectedPosition = getAdapterPosition();
            final Child match = findMatchingChild(parameters);
            if (match != null) {
                hasControlMatch = false;
                // The first child with a header control type is reported under the parent's
                // section name. If no child has one, the matched section itself is reported with
                // an empty header.
                for (Child quickCommentChild : match.getChildren()) {
                    if(ElementType.headerTypeIds.contains(quickCommentChild.getSectionControlTypeID())){
                        hasControlMatch = true;
                        listener.onQuickCommentSelected(getAdapterPosition(), ElementType.fromValue(quickCommentChild.getSectionControlTypeID()), match.getSectionName(), quickCommentChild.getSectionGroupID(), quickCommentChild.getValue());
                        break;
                    }
                }

                if (!hasControlMatch) {
                    listener.onQuickCommentSelected(getAdapterPosition(), ElementType.fromValue(match.getSectionControlTypeID()), "", match.getSectionGroupID(), match.getValue());
                }
                // Reselecting the section that is already highlighted reports the quick comment
                // again but neither redraws the border nor moves the list.
                if(lastSectionGroupId != match.getSectionGroupID()) {
                    applyHighlight(match.getSectionGroupID());
                    scrollCallback.scrollBy(0, index);
                    scrollCallback.scrollToPosition(selectedPosition);
                }
            }
        }

        /**
         * Sets a 4 dp bright blue border with a 2 px corner radius as the row background, and
         * records the group ID so a repeat selection of it can be skipped.
         */
        public void applyHighlight(int sectionGroupID) {
            lastSectionGroupId = sectionGroupID;
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke((int) UiUtils.dpToPx(context, 4),
                    ContextCompat.getColor(context, R.color.bright_sky_blue_secondary));
            shape.setCornerRadius(2);
            summaryView.setBackground(shape);
        }

        // This is invoked when the user selects quick comment.
        @Override
        public void onNoteAction(ElementType elementType, String header, int groupId, String value) {
            // An InformationPopup or a non-empty header is always reported; an empty header is
            // reported only on tablets, and then with "" as the header.
            if(elementType == ElementType.InformationPopup){
                listener.onQuickCommentSelected(getAdapterPosition(), elementType, header, groupId, value);
            }
            else if (!header.isEmpty()) {
                listener.onQuickCommentSelected(getAdapterPosition(), elementType, header, groupId, value);
            }else{
                if(UiUtils.isTablet(context)) {
                    listener.onQuickCommentSelected(getAdapterPosition(), elementType, "", groupId, value);
                }
            }

            if (UiUtils.isTablet(context)) {
                // lastSelected is captured before selectedPosition changes so the old row can be
                // redrawn without its border. That redraw is posted, so it runs after this click
                // handler returns.
                int lastSelected = selectedPosition;
                clickQuickComment();
                selectedPosition = getAdapterPosition();
                if (lastSectionGroupId != groupId) {
                    applyHighlight(groupId);
                    scrollToView(summaryView);
                    // Re-render the previously selected item
                    if (lastSelected != -1) {
                        notifyItemDelayed(lastSelected);
                    }
                }
            }

            summaryView.requestFocusOnFocusView();
        }

        private void scrollToTop() {
            scrollCallback.scrollToPosition(0);
        }

        /**
         * Scrolls by the view's current y offset in the window; a row whose top sits at 600 px
         * gives scrollBy(0, 600).
         */
        private void scrollToView(View view) {
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            int amountScrolled = loc[1];
            scrollCallback.scrollBy(0, amountScrolled);
        }
    }
}
