/*
 * Renders one group of signed notes as a month header over a column of swipeable rows, one per
 * summary. bindSummaries clears the container and feeds each summary to addSummaryRow, which fills
 * the row, wires its tap, edit and void handlers and appends it. Handlers forward to the
 * NotesClickListener set by setOnNotesClickListener; edit and void then close that row's swipe
 * menu, and a tap also logs a selection event. As a CompletionListener, onComplete asks the first
 * row this view ever built to show its reveal hint.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarato.compass.R;
import com.drarato.compass.ui.patientdetails.adapters.NotesAdapter;
import com.drarato.compass.ui.notes.view.CompletionListener;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.ui.custom.swipereveal.SwipeMenuLayout;

import java.util.List;

public class LastNotesSummaryView extends LinearLayout implements CompletionListener {
    private final LayoutInflater inflater;
    private TextView monthHeaderText;
    private LinearLayout notesListContainer;

    private NotesAdapter.NotesClickListener notesClickListener;

    private SwipeMenuLayout openSwipeLayout;
    /**
     * Cleared by the first addSummaryRow call and never reset here. openSwipeLayout therefore
     * stays on the first row ever built, even after later binds remove it.
     */
    private boolean firstSummary = true;

    public LastNotesSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * notesClickListener is used without a null check, so setOnNotesClickListener must be called
     * before any row is tapped.
     */
    private void onSummaryClicked(SignedNoteSummaries signedNoteSummaries, View v) {
        notesClickListener.onNoteClicked(signedNoteSummaries);
        // The event is logged after the listener call, so an exception from onNoteClicked means no
        // event is logged.
        CrashlyticsLogger.logSectionEvent("details", "note", "select",
                getResources().getString(R.string.review_note));
    }

    private void onEditClicked(SignedNoteSummaries signedNoteSummaries, SwipeMenuLayout swipeLayout, View v) {
        notesClickListener.onNoteAction(signedNoteSummaries.getId(), signedNoteSummaries.getDocName(), signedNoteSummaries.isLegacy());

        swipeLayout.smoothClose();
    }

    private void onVoidClicked(View summaryView, String groupName, SignedNoteSummaries signedNoteSummaries, SwipeMenuLayout swipeLayout, View v) {
        // The index is taken at click time. Because bindSummaries clears the container and adds
        // only rows, it matches the summary's position in the bound list.
        notesClickListener.onNoteRemoved(
                notesListContainer.indexOfChild(summaryView), groupName, (int) signedNoteSummaries.getId(), signedNoteSummaries.isLegacy()
        );

        swipeLayout.smoothClose();
    }

    private void addSummaryRow(SignedNoteSummaries signedNoteSummaries, String groupName, boolean addDivider) {
        // With a null parent, the root's layout_ attributes are dropped, and addView gives the row
        // the container's default layout params.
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
        // A missing visit date leaves the date text as the inflated layout defines it.
        if (signedNoteSummaries.getVisitDate() != null) {
            dateText.setText(DateUtils.reformatDate(signedNoteSummaries.getVisitDate(),
                    DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR));
        }

        boolean editable = signedNoteSummaries.isEditable();
        // The divider between buttons is visible only when the row is not editable, opposite to
        // the enabled state of edit and void.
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
        if (openSwipeLayout != null) {
            openSwipeLayout.showRevealHint();
        }
    }

    /**
     * There is no empty-state view here. An empty list leaves only the header, and the list must
     * be non-null because size() is called on it directly.
     */
    public void bindSummaries(@NonNull CompBasicNotesResponse.ReturnObject summaryData, boolean enabled) {
        if (notesListContainer != null) {
            notesListContainer.removeAllViews();
        }

        monthHeaderText.setText(summaryData.getGroupName());

        List<SignedNoteSummaries> results = summaryData.getSignedNoteSummaries();

        for (int i = 0; i < results.size(); i++) {
            // The last row gets no divider. With one summary, 0 < 0 is false, so that single row
            // has none.
            boolean addDivider = i < results.size() - 1;
            if (!enabled) {
                // The flag is set on the shared response objects, so they remain non-editable
                // after this bind.
                results.get(i).setEditable(false);
            }
            addSummaryRow(results.get(i), summaryData.getGroupName(), addDivider);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up once inflation is done; bindSummaries relies on monthHeaderText being set by
        // then.
        monthHeaderText = findViewById(R.id.month_header_tv);
        notesListContainer = findViewById(R.id.notes_list_container_view);
    }

    public void setOnNotesClickListener(NotesAdapter.NotesClickListener notesClickListener) {
        this.notesClickListener = notesClickListener;
    }

    /**
     * Returns this view so a swipe animation's completion ends in onComplete.
     */
    public CompletionListener getSwipeAnimationCallback() {
        return this;
    }

}
