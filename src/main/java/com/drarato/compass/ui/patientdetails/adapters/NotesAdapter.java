/*
 * Lists groups of signed note summaries. The first group goes in a "current" summary view and each
 * later group in a "last" summary view; both pass taps on to a NotesClickListener. During binding,
 * the adapter records whether the current and last groups are empty. It uses that to choose which
 * view's swipe animation callback getSwipeCallback returns: the current view's when its group has
 * summaries, otherwise that of the first non-empty last view bound while the current group was
 * empty. removeSignedNote deletes one summary from a named group, or drops the whole group when it
 * held a single summary and is not the first group.
 */
package com.drarato.compass.ui.patientdetails.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.ui.notes.view.CompletionListener;
import com.drarato.compass.ui.notes.views.CurrentNotesSummaryView;
import com.drarato.compass.ui.notes.views.LastNotesSummaryView;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_CURRENT = 0;
    private final int TYPE_LAST = 2;

    /**
     * Both flags start true and are reset by setNotes. onBindViewHolder updates them just before
     * each bind. A last row's check therefore depends on whether the current row was bound
     * earlier.
     */
    private boolean currentEmpty = true;
    private boolean lastEmpty = true;
    private LayoutInflater inflater;
    @NonNull
    private final List<CompBasicNotesResponse.ReturnObject> notes;
    private NotesClickListener listener;
    private CompletionListener swipeCallback;
    /**
     * Turns false the first time a last view's callback is taken. setNotes does not reset it.
     */
    private boolean swipeAnimationPending = true;
    private boolean isEditable;

    public NotesAdapter(Context context, NotesClickListener listener, boolean isEditable) {
        notes = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.isEditable = isEditable;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public CompletionListener getSwipeCallback() {
        return swipeCallback;
    }

    public void removeSignedNote(int position, String noteGroup) {

        for (CompBasicNotesResponse.ReturnObject group : notes) {
            if (group.getGroupName().equals(noteGroup)) {
                // The summary at position is taken from the first group whose name matches. Say
                // group "B" sits at index 2 and has one summary: the whole group is removed. If
                // the same group were notes.get(0), only its summary would be removed and the
                // empty group kept as the current row.
                if (group.getSignedNoteSummaries().size() == 1 && !group.equals(notes.get(0))) {
                    notes.remove(group);
                } else {
                    group.getSignedNoteSummaries().remove(position);
                }

                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setNotes(@NonNull List<CompBasicNotesResponse.ReturnObject> notes) {
        // The flags are reset so emptiness is worked out again on the next binds.
        this.notes.clear();
        this.currentEmpty = true;
        this.lastEmpty = true;

        // Group references are copied into the adapter's own list. Later changes to the caller's
        // list do not change the rows, but the group objects are shared, and removeSignedNote
        // edits their summary lists.
        this.notes.addAll(notes);

        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CurrentSummaryViewHolder) {

            // Set before bind, because bind reads the flag to decide whether to take the callback.
            currentEmpty = notes.get(position).getSignedNoteSummaries().isEmpty();
            ((CurrentSummaryViewHolder) holder).bind(notes.get(position));
        } else {

            lastEmpty = notes.get(position).getSignedNoteSummaries().isEmpty();
            ((LastSummaryViewHolder) holder).bind(notes.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_CURRENT:
                return new CurrentSummaryViewHolder(inflater.inflate(
                        R.layout.current_summary_notes_view, parent, false));

            case TYPE_LAST:
                return new LastSummaryViewHolder(inflater.inflate(
                        R.layout.last_summary_notes_view, parent, false));

            default:
                return null;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the current row and every other position is a last row.
        return position == 0 ? TYPE_CURRENT : TYPE_LAST;
    }

    private class CurrentSummaryViewHolder extends RecyclerView.ViewHolder {
        private CurrentNotesSummaryView summaryView;
        private final String itemTag = "item";

        private CurrentSummaryViewHolder(@NonNull View itemView) {
            super(itemView);

            summaryView = (CurrentNotesSummaryView) itemView;
            // The click listener is attached once, when the holder is created, not on each bind.
            summaryView.setOnNotesClickListener(listener);
        }

        private void bind(@NonNull CompBasicNotesResponse.ReturnObject currentNoteObj) {
            summaryView.setContentDescription(itemTag + getAdapterPosition());
            summaryView.bindSummaries(currentNoteObj, isEditable);

            if (!currentEmpty) {
                swipeCallback = summaryView.getSwipeAnimationCallback();
            }
        }
    }

    private class LastSummaryViewHolder extends RecyclerView.ViewHolder {

        private LastNotesSummaryView summaryView;
        private final String itemTag = "item";

        private LastSummaryViewHolder(@NonNull View itemView) {
            super(itemView);

            summaryView = (LastNotesSummaryView) itemView;
            summaryView.setOnNotesClickListener(listener);
        }

        private void bind(@NonNull CompBasicNotesResponse.ReturnObject lastNoteObj) {
            summaryView.setContentDescription(itemTag + getAdapterPosition());
            summaryView.bindSummaries(lastNoteObj, isEditable);

            // For example, if the current group is empty and the group at position 1 has
            // summaries, its callback is taken and the pending flag flips. Later last rows then
            // cannot replace it.
            if (currentEmpty && !lastEmpty && swipeAnimationPending) {
                swipeCallback = summaryView.getSwipeAnimationCallback();
                swipeAnimationPending = false;
            }

        }
    }

    public interface NotesClickListener {
        void onNoteClicked(SignedNoteSummaries noteObj);

        void onNoteAction(long noteId, String actionType, boolean isNewOrder);

        void onNoteRemoved(int position, String title, int incidentID, boolean isCPR);
    }
}
