/*
 * Shows clinical notes in a list. Each row holds the provider and clinic, a formatted date, and
 * the note text clamped to two lines with a read-more toggle. setNotes swaps the list and redraws.
 * Each bind fills the row and then registers a measure listener on the expandable text view. Once
 * that listener reports a width, the code checks whether the full note needs more than two lines,
 * and the read-more link is shown only in that case. Tapping the link switches between two lines
 * and unlimited lines.
 */
package com.drarato.compass.ui.patientdetails.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.ui.custom.expandabletextview.CustomExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class ClinicalNotesAdapter extends RecyclerView.Adapter<ClinicalNotesAdapter.ClinicalNoteViewHolder> {

    private List<ClinicalNotesResponse.ReturnObject> notes;
    private final Context context;

    public ClinicalNotesAdapter(Context context) {
        this.context = context;
        this.notes = new ArrayList<>();
    }

    @NonNull
    @Override
    public ClinicalNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clinical_notes, parent, false);

        return new ClinicalNoteViewHolder(view);
    }

    public void setNotes(List<ClinicalNotesResponse.ReturnObject> notes) {
        // The caller's list is kept by reference, not copied. A null list is accepted, and
        // getItemCount then reports 0 rows.
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ClinicalNoteViewHolder holder, int position) {
        // Holders are marked non-recyclable, so a row's expanded state and measure listener stay
        // with the note they were bound for instead of moving to another position.
        holder.setIsRecyclable(false);
        holder.bind(notes.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (notes == null) return 0;
        return notes.size();
    }

    static class ClinicalNoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final String itemTag = "item";
        private TextView readMoreView;
        private CustomExpandableTextView descriptionView;
        private TextView dateView;
        private TextView providerView;


        private ClinicalNoteViewHolder(@NonNull View itemView) {
            super(itemView);
            readMoreView = itemView.findViewById(R.id.txt_read_more_notes);
            descriptionView = itemView.findViewById(R.id.txt_description_notes);
            dateView = itemView.findViewById(R.id.txt_date_notes);
            providerView = itemView.findViewById(R.id.txt_provider_name_notes);

            readMoreView.setOnClickListener(this);
        }

        private void bind(ClinicalNotesResponse.ReturnObject item, int position) {
            // Descriptions carry the position, so row 3 gets "item3", "Provider_name_txt_3",
            // "Description_txt_3" and "Date_txt_3".
            itemView.setContentDescription(itemTag + position);
            providerView.setContentDescription("Provider_name_txt_" + position);
            descriptionView.setContentDescription("Description_txt_" + position);
            dateView.setContentDescription("Date_txt_" + position);
            // Each bind starts collapsed at two lines, matching the "read more" label set below.
            // The toggle relies on this value being exactly 2.
            descriptionView.setMaxLines(2);

            // Provider name goes on the first line and the formatted clinic title on the second.
            // An empty name or clinic ID becomes an empty string, so a row with only a clinic ID
            // has just a space before the line break.
            providerView.setText(
                    String.format(
                            "%s \n%s",
                            TextUtils.isEmpty(item.getProviderName()) ?
                                    "" : item.getProviderName(),
                            TextUtils.isEmpty(item.getClinicID()) ?
                                    "" : providerView.getContext()
                                    .getString(R.string.clinic_title, item.getClinicID())
                    ));

            dateView.setText(DateUtils.reformatDate(
                    item.getNoteDate(),
                    DateUtils.DatePattern.MONTH_DATE_YEAR
            ));

            descriptionView.setText(item.getNote());
            readMoreView.setText(R.string.read_more);
            setupMeasureListener(item.getNote(), position);
        }

        private void toggleReadMore(@NonNull TextView readMore, TextView textView) {
            // The toggle reads the current max lines. Exactly 2 means collapsed, so it expands to
            // Integer.MAX_VALUE and shows "read less". Any other value collapses back to 2 and
            // shows "read more".
            if (textView.getMaxLines() == 2) {
                readMore.setText(R.string.read_less);
                textView.setMaxLines(Integer.MAX_VALUE);
            } else {
                readMore.setText(R.string.read_more);
                textView.setMaxLines(2);
            }
        }

        private void setupMeasureListener(@NonNull String notes, int position) {
            // The lambda captures this bind's note text and position. Visibility is decided only
            // once a measurement reports the view's width, not at bind time.
            descriptionView.setOnMeasureListener(
                    ((width, height) -> updateReadMoreVisibility(notes, position, width, height))
            );
        }

        private void updateReadMoreVisibility(String notes,
                                              int position,
                                              int width,
                                              int height) {
            // Asks whether the whole note, laid out at the measured width with descriptionView's
            // text settings, needs more than 2 lines.
            boolean exceedsLines = UiUtils.exceedsLineLimit(
                    notes, // Full description
                    width, // Layout width
                    descriptionView,
                    2
            );

            if (exceedsLines) {
                // The read-more description is set only when the link is shown, and it carries the
                // row position, for example "Read_More_txt_3".
                readMoreView.setContentDescription("Read_More_txt_" + position);
                readMoreView.setVisibility(View.VISIBLE);
            } else {
                readMoreView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // This listener is attached only to the read-more view, so a tap on it toggles the
            // description in the same holder.
            toggleReadMore(readMoreView, descriptionView);
        }
    }
}
