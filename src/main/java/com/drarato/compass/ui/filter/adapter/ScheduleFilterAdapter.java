/*
 * Lists schedule names as checkbox rows, where a row's position, as a string, is its filter id.
 * selectedPosition records the last row checked in this adapter. Until a row is checked, rows take
 * their state from the caller's selectedIds map; after that, only the row at selectedPosition is
 * shown checked. Checking a row reports it to the listener, logs an analytics event and rebinds
 * every row at once. All rows are marked non-recyclable.
 */
package com.drarato.compass.ui.filter.adapter;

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

import java.util.Map;

public class ScheduleFilterAdapter extends RecyclerView.Adapter<ScheduleFilterAdapter.ScheduleViewHolder> {

    /**
     * Array of the available schedules
     */
    private String[] schedules;
    private LayoutInflater inflater;
    private final ShiftFilterAdapter.FilterItemSelectedListener listener;

    /**
     * -1 means no row has been checked through this adapter yet, which lets the caller's map
     * decide the state during bind.
     */
    private int selectedPosition = -1;
    private final Map<String, String> selectedIds;

    /**
     * Adapter constructor, it receives an array for schedules
     * @param schedules Array for possible schedule filters
     */
    public ScheduleFilterAdapter(String[] schedules, ShiftFilterAdapter.FilterItemSelectedListener listener, Map<String, String> selectedIds) {
        this.schedules = schedules;
        this.listener = listener;
        this.selectedIds = selectedIds;
    }

    private void onScheduleChecked(ScheduleViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking row 2 sets selectedPosition to 2 and adds the id "2" with that schedule's
            // name as the label.
            selectedPosition = holder.getAdapterPosition();
            listener.onFilterAdded(schedules[holder.getAdapterPosition()],
                    String.valueOf(holder.getAdapterPosition()));

            AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance();
            tracker.logEvent("patients", "patient_list", "filter",
                    tracker.sanitizeName(schedules[holder.getAdapterPosition()]));
            // Called directly inside the callback, unlike the posted rebind in the other filter
            // adapters.
            notifyDataSetChanged();
        } else {
            // selectedPosition is left as is, so after unchecking row 2 its id "2" is removed, yet
            // the next full rebind shows row 2 checked again.
            listener.onFilterRemoved(String.valueOf(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ScheduleViewHolder holder, final int position) {
        // Set on every bind, so each holder stays bound to its row rather than going back to the
        // pool.
        holder.setIsRecyclable(false);
        holder.nameView.setText(schedules[holder.getAdapterPosition()]);
        holder.nameView.setContentDescription("Schedule_name_" + position);
        holder.checkBox.setContentDescription("Schedule_checkbox_" + position);

        // With "1" in the map and selectedPosition at -1, row 1 shows checked; once the user
        // checks row 3, only row 3 shows checked even if "1" stays in the map.
        if (selectedIds.containsKey(String.valueOf(holder.getAdapterPosition())) && selectedPosition==-1) {
            // The listener from any earlier bind of this holder is still attached here, so this
            // setChecked call can reach onScheduleChecked.
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(holder.getAdapterPosition() == selectedPosition);
        }

        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                this.onScheduleChecked(holder, buttonView, isChecked));
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return new ScheduleViewHolder(inflater.inflate(R.layout.filter_options_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count is the length of the schedules array passed to the constructor.
        return schedules.length;
    }

    /**
     * Internal ViewHolder class for the
     * {@link ScheduleFilterAdapter}
     */
    static class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox checkBox;

        public ScheduleViewHolder(@NonNull View itemView) {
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
