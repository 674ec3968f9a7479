/*
 * Shows one group of signed notes as a month header over a column of swipeable rows, or a
 * no-records message when the group has none. A caller sets a NotesClickListener and, after
 * inflation, calls bindSummaries, which clears the container and builds one row per summary
 * through addSummaryRow. Each row's tap, edit and void controls report back through that listener,
 * and edit and void also close the row's swipe menu. As a CompletionListener, onComplete asks the
 * first row this view ever built to show its reveal hint.
 */
package com.drarato.compass.ui.notes.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarato.compass.R;
import com.drarato.compass.ui.patientdetails.adapters.NotesAdapter;
import com.drarato.compass.ui.notes.view.CompletionListener;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.ui.custom.swipereveal.SwipeMenuLayout;

import java.util.List;

public class CurrentNotesSummaryView extends RelativeLayout implements CompletionListener {

    private final LayoutInflater inflater;
    private TextView monthHeaderText;
    private TextView noRecordsText;
    private NotesAdapter.NotesClickListener notesClickListener;
    private LinearLayout notesListContainer;
    /**
     * Cleared by the first addSummaryRow call and never set back to true here. openSwipeLayout
     * therefore keeps the first row built in this view's lifetime, even after later binds have
     * removed it.
     */
    private boolean firstSummary = true;


    private SwipeMenuLayout openSwipeLayout;

    public CurrentNotesSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The handlers call notesClickListener with no null check, so setOnNotesClickListener must run
     * before any row can be tapped.
     */
    private void onSummaryClicked(SignedNoteSummaries signedNoteSummaries, View v) {
        notesClickListener.onNoteClicked(signedNoteSummaries);
    }

    private void onEditClicked(SignedNoteSummaries signedNoteSummaries, SwipeMenuLayout swipeLayout, View v) {
        notesClickListener.onNoteAction(signedNoteSummaries.getId(), signedNoteSummaries.getDocName(), signedNoteSummaries.isLegacy());

        swipeLayout.smoothClose();
    }

    private void onVoidClicked(View summaryView, String groupName, SignedNoteSummaries signedNoteSummaries, SwipeMenuLayout swipeLayout, View v) {
        // indexOfChild is read at click time. bindSummaries clears the container and adds only
        // rows, so this is the row's position in the bound list, for example 2 for the third
        // summary.
        notesClickListener.onNoteRemoved(
                notesListContainer.indexOfChild(summaryView), groupName, (int) signedNoteSummaries.getId(), signedNoteSummaries.isLegacy()
        );

        swipeLayout.smoothClose();
    }

    private void addSummaryRow(SignedNoteSummaries signedNoteSummaries, String groupName, boolean addDivider) {
        // The row is inflated with no parent, so the root's layout_ attributes are not applied.
        // The container's default layout params are used when addView runs.
        @SuppressLint("InflateParams")
        View summaryView = inflater.inflate(R.layout.summary_notes_data_view, null);

        ConstraintLayout summaryContainer = summaryView.findViewById(R.id.summary_notes_container);
        SwipeMenuLayout swipeLayout = summaryView.findViewById(R.id.swipe_reveal_layout);

        if (firstSummary) {
            openSwipeLayout = swipeLayout;
            firstSummary = false;
        }

        TextView nameText = summaryView.findViewById(R.id.summary_notes_provider_name_tv);
        TextView typeText = summaryView.findViewById(R.id.summary_notes_type_tv);
        TextView dateText = summaryView.findViewById(R.id.summary_notes_date_tv);
        ImageView historyImg = summaryView.findViewById(R.id.summary_notes_history_iv);
        ImageButton editButton = summaryView.findViewById(R.id.summary_notes_edit_ib);
        ImageButton voidButton = summaryView.findViewById(R.id.summary_notes_void_ib);
        View buttonDividerLayout = summaryView.findViewById(R.id.summary_notes_button_divider);
        View divider = summaryView.findViewById(R.id.summary_notes_divider);

        nameText.setText(signedNoteSummaries.getProviderFullName());
        typeText.setText(signedNoteSummaries.getDocType());
        // With no visit date, the date text is left as the freshly inflated layout has it.
        if (signedNoteSummaries.getVisitDate() != null) {
            dateText.setText(DateUtils.reformatDate(signedNoteSummaries.getVisitDate(),
                    DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR));
        }

        boolean editable = signedNoteSummaries.isEditable();
        // The button divider shows only on rows that cannot be edited, the reverse of the two
        // buttons' enabled state.
        buttonDividerLayout.setVisibility(editable ? GONE : VISIBLE);
        editButton.setEnabled(editable);
        voidButton.setEnabled(editable);

        historyImg.setVisibility(signedNoteSummaries.getHasHistory() ? VISIBLE : GONE);

        summaryContainer.setOnClickListener(view -> onSummaryClicked(signedNoteSummaries, view));

        editButton.setOnClickListener(view -> onEditClicked(signedNoteSummaries, swipeLayout, view));

        voidButton.setOnClickListener(view -> onVoidClicked(summaryView, groupName, signedNoteSummaries, swipeLayout, view));

        notesListContainer.addView(summaryView);

        divider.setVisibility(addDivider ? VISIBLE : GONE);
    }

    @Override
    public void onComplete() {
        // This is null until a row has been added, for example before the first bind or when every
        // bind was empty.
        if (openSwipeLayout != null) {
            openSwipeLayout.showRevealHint();
        }
    }

    /**
     * Needs onFinishInflate to have bound the header and placeholder views, which are used here
     * without null checks.
     */
    public void bindSummaries(@NonNull CompBasicNotesResponse.ReturnObject summaryData, boolean enabled) {
        if (notesListContainer != null) {
            notesListContainer.removeAllViews();
        }

        monthHeaderText.setText(summaryData.getGroupName());

        List<SignedNoteSummaries> results = summaryData.getSignedNoteSummaries();

        if (!AndroidUtils.isNullOrEmpty(results)) {
            noRecordsText.setVisibility(GONE);
            for (int i = 0; i < results.size(); i++) {
                // Every row except the last gets a divider. With three summaries, indexes 0 and 1
                // show it and index 2 does not.
                boolean addDivider = i < results.size() - 1;
                if (!enabled) {
                    // This writes into the response objects themselves, so they stay non-editable
                    // for any other code holding them.
                    results.get(i).setEditable(false);
                }
                addSummaryRow(results.get(i), summaryData.getGroupName(), addDivider);
            }
        } else {
            noRecordsText.setVisibility(VISIBLE);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child lookups wait until inflation has finished because the children do not exist yet in
        // the constructor.
        monthHeaderText = findViewById(R.id.month_header_tv);
        noRecordsText = findViewById(R.id.no_records_tv);
        notesListContainer = findViewById(R.id.notes_list_container_view);
    }

    public void setOnNotesClickListener(NotesAdapter.NotesClickListener notesClickListener) {
        this.notesClickListener = notesClickListener;
    }

    /**
     * Returns this view, so a completion callback handed to an animation reaches onComplete.
     */
    public CompletionListener getSwipeAnimationCallback() {
        return this;
    }
}
