/*
 * Drives a list of prescription summary boxes, one per Child section. While loading it shows a
 * single progress row, and when there are no sections a single empty row. getItemCount and
 * getItemViewType follow the same rule: loading wins over empty, and only with data and no loading
 * does each child get a box. Binding fills a box from its Child, shows content or a spinner
 * according to the loaded flag, collapses boxes with no child views, and on tablets outlines the
 * selected box. A valid click on a box or its header is reported to the item click listener. On
 * tablets it also first scrolls through the ScrollCallback and moves the selection.
 */
package com.drarato.compass.ui.patientdetails.adapters;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.EmptyViewHolder;
import com.drarato.compass.ui.custom.VisibilityViewHolder;
import com.drarato.compass.ui.patientdetails.containers.PrescriptionSummaryBoxView;
import com.drarato.compass.ui.patientdetails.requests.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for adapting a list of prescription collapsible views.
 */
public class PrescriptionListAdapter extends RecyclerView.Adapter {


    public interface ScrollCallback {
        /**
         * Called with x as 0 and y as the clicked view's top edge in window coordinates.
         */
        void scrollTo(float x, float y);
    }

    private PageTracker settings;

    private List<Child> children;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * The box at selectedPosition gets the tablet stroke. previousSelectedPosition lets a repeat
     * tap on the same box skip the full redraw.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private int previousSelectedPosition = RecyclerView.NO_POSITION;
    private ScrollCallback scrollCallback;
    private boolean showProgress;

    public PrescriptionListAdapter(List<Child> children,
                                   AdapterView.OnItemClickListener itemClickListener,
                                   ScrollCallback scrollCallback,
                                   PageTracker settings) {
        this.children = children;
        this.itemClickListener = itemClickListener;
        this.scrollCallback = scrollCallback;
        this.settings = settings;
    }

    private void notifyAllChanged() {
        // Reports every current row as changed without changing the row count, so 5 rows mark
        // positions 0 to 4.
        notifyItemRangeChanged(0, getItemCount());
    }

    private void postRefresh() {
        // A Handler made with no looper posts to the calling thread's looper, so the redraw runs
        // after the current click handling returns.
        new Handler().post(this::notifyAllChanged);
    }

    @Override
    public int getItemCount() {
        // For example: loading with 4 children gives 1 row, not loading with 0 children gives 1
        // empty row, and 4 children with no loading give 4 rows.
        return showProgress || children.size() == 0 ? 1 : children.size();
    }

    // View types: 0 = progress, 1 = empty, 2 = summary box.
    @Override
    public int getItemViewType(int position) {
        if (showProgress) {
            return 0;
        }

        if (AndroidUtils.isNullOrEmpty(this.children)) {
            return 1;
        }

        return 2;
    }

    public void addChild(Child element) {
        children.add(element);
        notifyItemChanged(children.indexOf(element));
    }

    public void clearChildren() {
        children = new ArrayList<>();
    }

    /**
     * Returns the index of the first child whose section ID matches, or -1 when none does.
     */
    public int findPositionBySectionId(int sectionId) {
        for (Child elements : children) {
            if (elements.getSectionID() == sectionId) {
                return children.indexOf(elements);
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@Nullable RecyclerView.ViewHolder holder, int position) {
        // A progress row is neither holder type, so it stays as inflated with no binding.
        if (holder != null) {
            if (holder instanceof PrescriptionViewHolder) {
                ((PrescriptionViewHolder) holder).bind(position);
            } else if (holder instanceof EmptyViewHolder) {
                ((EmptyViewHolder) holder).showEmptyMessage(R.string.no_record_found);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View progressView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progress_list_item, parent, false);

                return new VisibilityViewHolder(progressView);

            case 1:
                View emptyView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_list_item, parent, false);

                return new EmptyViewHolder(emptyView);

            case 2:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.prescription_list_item, parent, false);

                return new PrescriptionViewHolder(view, settings);

            default:
                return null;
        }
    }

    /**
     * The loading flag changes the row count and row types, so the whole data set is reported
     * changed through a posted update.
     */
    public void setLoading(boolean shouldShow) {
        showProgress = shouldShow;
        new Handler().post(this::notifyDataSetChanged);
    }

    public void setChildAt(int position, Child child) {
        // Replaces a section in place and redraws only that row. position must be inside the
        // current list, or List.set throws.
        children.set(position, child);
        notifyItemChanged(position);
    }

    class PrescriptionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        PrescriptionSummaryBoxView summaryBox;
        RelativeLayout headerLayout;
        PageTracker settings;
        /**
         * Captured from the inflated view so a box collapsed to 0 by 0 can get its original size
         * back when it has content again.
         */
        ViewGroup.LayoutParams layoutParams;

        private PrescriptionViewHolder(@NonNull View itemView, PageTracker settings) {
            super(itemView);
            this.settings = settings;
            summaryBox = (PrescriptionSummaryBoxView) itemView;
            layoutParams = itemView.getLayoutParams();
            headerLayout = summaryBox.findViewById(R.id.summary_card_header_rl);
            headerLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @CallSuper
        private void bind(int pos) {
            // pos indexes children directly. This holds because box rows exist only when not
            // loading and the list is non-empty.
            Child element = children.get(pos);
            summaryBox.bind(element.getSectionName(),
                    ElementType.fromValue(element.getSectionControlTypeID()),
                    element,
                    settings);

            if (element.isLoaded()) {
                summaryBox.showContent();
            } else {
                summaryBox.showLoading();
            }

            summaryBox.setContentDescription(children.get(pos).getSectionName());

            // A summary box with no child views is collapsed to 0 by 0 so that it takes no space
            // in the list; a box with child views gets its own size back.
            if (summaryBox.getChildCount() == 0) {
                summaryBox.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            } else {
                summaryBox.setLayoutParams(layoutParams);
                // On phones binding stops here, so the selection outline below is applied only on
                // tablets.
                if (!UiUtils.isTablet(summaryBox.getContext())) {
                    return;
                }

                if (pos == selectedPosition) {
                    // Create stroke for a selected prescription summary
                    GradientDrawable drawable = new GradientDrawable();

                    // A 4 dp stroke, for example 8 px at density 2, with a corner radius of 2 px.
                    drawable.setStroke(
                            (int) UiUtils.dpToPx(summaryBox.getContext(),
                                    4.0F),
                            ContextCompat.getColor(summaryBox.getContext(),
                                    R.color.bright_sky_blue_secondary
                            ));
                    drawable.setCornerRadius(
                            2.0F
                    );

                    summaryBox.setBackground(drawable);
                } else {
                    // Remove selected prescription summary stroke
                    summaryBox.setBackground(new ColorDrawable(
                            summaryBox.getContext().getResources()
                                    .getColor(R.color.white, null)));
                }
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // Clicks are ignored when there are no children or the holder has no adapter position
            // (NO_POSITION is -1).
            if (AndroidUtils.isNullOrEmpty(children) ||
                    getAdapterPosition() <= RecyclerView.NO_POSITION) {
                return;
            }

            if (UiUtils.isTablet(v.getContext())) {
                // Scrolling happens on every tablet click, even a repeat tap. The redraw happens
                // only when the selection changed. For example, tapping row 2 after row 0 sets
                // both fields to 2, and the posted refresh removes row 0's stroke and draws row
                // 2's.
                selectedPosition = getAdapterPosition();

                scrollToView(v);

                if (previousSelectedPosition == selectedPosition) {
                    return;
                }

                previousSelectedPosition = selectedPosition;

                postRefresh();
            }

            // Reported on phones and tablets alike, repeat taps included. The parent argument is
            // null, and the clicked view's ID is passed as the item id.
            itemClickListener.onItemClick(null,
                    v, getAdapterPosition(),
                    v.getId());
        }

        private void scrollToView(View view) {
            int[] position = new int[2];

            // Fills position with the view's top-left corner in window coordinates; only the y
            // value is passed on.
            view.getLocationInWindow(position);

            scrollCallback.scrollTo(0, position[1]);
        }
    }
}
