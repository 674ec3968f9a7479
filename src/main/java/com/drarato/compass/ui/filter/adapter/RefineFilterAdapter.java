/*
 * Offers a fixed set of refinement options as checkbox rows, each a localized label paired with a
 * numeric code. That code, turned into a string, is the id sent to the shared listener and looked
 * up in the caller's selectedIds map. Items are built once in the constructor from string
 * resources. Binding silently sets the checked state from the map and then attaches the change
 * listener; checking an item also posts a full rebind and logs an analytics event. After release,
 * getItemCount and binding throw, so release must only come once the list is no longer shown.
 */
package com.drarato.compass.ui.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Map;

public class RefineFilterAdapter extends RecyclerView.Adapter<RefineFilterAdapter.RefineViewHolder> {

    private Context context;
    /**
     * List order is display order; the codes are 1, 2, 0, 5, so a row's position is not its id.
     */
    private ArrayList<RefineItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ShiftFilterAdapter.FilterItemSelectedListener listener;
    /**
     * Keyed by String.valueOf of an item's code, for example "5" for the unsigned-note option.
     */
    private final Map<String, String> selectedIds;

    public RefineFilterAdapter(@NonNull Context context,
                               ShiftFilterAdapter.FilterItemSelectedListener listener,
                               Map<String, String> selectedIds) {
        this.listener = listener;
        this.selectedIds = selectedIds;
        this.context = context;
        // Must run after context is assigned, since populateItems resolves labels through it.
        populateItems();
    }

    private void setCheckedSilently(@NonNull RefineViewHolder holder, boolean checked) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
    }

    private void onRefineChecked(RefineViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The position is read from the holder when the callback fires, not captured at bind
            // time, so the item matches the row's current place in the list.
            final RefineItem item = items.get(holder.getAdapterPosition());
            // The id sent is the code as a string, so the care-alerts option is added as "0".
            listener.onFilterAdded(item.label, String.valueOf(item.value));
            // Posted so that every row rebinds after this callback returns rather than during it.
            holder.nameView.post(() -> notifyDataSetChanged());

            final AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance();
            tracker.logEvent(
                    "patients",
                    "patient_list",
                    "filter",
                    tracker.sanitizeName(item.label));
        } else {
            // Uses the same String.valueOf form as adding, so the removed id matches the key that
            // was added.
            listener.onFilterRemoved(String.valueOf(items.get(holder.getAdapterPosition()).value));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RefineViewHolder holder, final int position) {

        // Row text and lookup use getAdapterPosition, while the content descriptions use the
        // position parameter.
        holder.nameView.setText(items.get(holder.getAdapterPosition()).label);
        holder.nameView.setContentDescription("Refine_name_" + position);
        holder.checkBox.setContentDescription("Refine_checkbox_" + position);
        // For example, a map containing "2" shows the no-note-today row checked and the rest
        // unchecked.
        if (selectedIds.containsKey(String.valueOf(items.get(holder.getAdapterPosition()).value)))
            setCheckedSilently(holder, true);
        else
            setCheckedSilently(holder, false);

        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                this.onRefineChecked(holder, buttonView, isChecked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RefineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return new RefineViewHolder(inflater.inflate(R.layout.filter_options_layout, parent, false));
    }

    /**
     * This method populates default items that can be selected for refinement
     */
    private void populateItems() {
        // Code values are fixed here and must stay in sync with whatever reads the selected ids.
        items.add(new RefineItem(context.getString(R.string.filter_refine_no_comp_monthly_note), 1));
        items.add(new RefineItem(context.getString(R.string.filter_refine_no_note_today), 2));
        items.add(new RefineItem(context.getString(R.string.filter_refine_care_alerts), 0));
        items.add(new RefineItem(context.getString(R.string.filter_refine_unsigned_note), 5));
    }

    /**
     * Drops context, listener and items; selectedIds is final and kept. A later bind, count or
     * callback throws a NullPointerException.
     */
    public void release() {
        context = null;
        listener = null;
        items = null;
    }

    /**
     * Pairs a display label with the numeric code that becomes the filter id.
     */
    private static class RefineItem {
        private String label;
        private int value;

        private RefineItem(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Internal ViewHolder class for the
     * {@link RefineFilterAdapter}
     */
    static class RefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox checkBox;

        public RefineViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.filter_option_tv);
            checkBox = itemView.findViewById(R.id.filter_option_cb);

            nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
