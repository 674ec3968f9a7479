/*
 * Shows providers as checkbox rows in a RecyclerView and reports each check or uncheck to a shared
 * listener, using the provider id. The selectedIds map comes from the caller and is only read
 * here, so a row's checked state on rebind depends on whoever updates that map. Binding first
 * detaches the old checkbox listener, then sets the checked state, then attaches a fresh listener.
 * Because of that order, a recycled row does not report a change for the provider it showed
 * before. Tapping the name toggles the checkbox and goes through the same path.
 */
package com.drarato.compass.ui.filter.adapter;

import android.text.TextUtils;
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
import com.drarato.compass.network.response.provider.ProviderReturnObject;

import java.util.List;
import java.util.Map;

public class ProviderFilterAdapter extends RecyclerView.Adapter<ProviderFilterAdapter.ProviderViewHolder> {

    private final List<ProviderReturnObject> providers;
    private LayoutInflater inflater;
    private final ShiftFilterAdapter.FilterItemSelectedListener listener;
    /**
     * Shared with the caller and keyed by provider id; this adapter never writes to it.
     */
    private final Map<String, String> selectedIds;

    public ProviderFilterAdapter(List<ProviderReturnObject> providers,
                                 ShiftFilterAdapter.FilterItemSelectedListener listener,
                                 Map<String, String> selectedIds) {
        this.providers = providers;
        this.listener = listener;
        this.selectedIds = selectedIds;
    }

    /**
     * Clears the listener before setting the state so that binding does not fire
     * onProviderChecked; onBindViewHolder attaches the new listener only afterwards, and that
     * order must be kept.
     */
    private void setCheckedSilently(@NonNull ProviderViewHolder holder, boolean checked) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
    }

    private void onProviderChecked(final ProviderViewHolder holder,
                                   final ProviderReturnObject object,
                                   CompoundButton buttonView,
                                   boolean isChecked) {
        if (isChecked) {
            // The label is read back from the row's TextView, so it is the formatted first and
            // last name set during bind.
            listener.onFilterAdded(holder.nameView.getText().toString(), object.getId());
            AnalyticsTracker.Companion.getInstance().logEvent("patients", "patient_list", "filter", "providers_selected");
            // The full rebind is posted so that it runs after this checked-change callback
            // returns, not inside it; unchecking triggers no rebind.
            holder.nameView.post(ProviderFilterAdapter.this::notifyDataSetChanged);
        } else {
            listener.onFilterRemoved(object.getId());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ProviderViewHolder holder, final int position) {
        final ProviderReturnObject object = providers.get(position);

        holder.checkBox.setContentDescription("Provider_Checkbox_" + position);
        holder.nameView.setContentDescription("Provider_name_" + position);

        // With one provider and an empty map, 0 equals 1 - 1, so that single row shows checked
        // even though no id is selected.
        if (selectedIds.size() == providers.size() - 1) {
            // When the map holds one entry less than the list, only position 0 is shown checked
            setCheckedSilently(holder, position == 0);
        } else {
            setCheckedSilently(holder, selectedIds.containsKey(object.getId()));
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing first name leaves the label
        // starting with a space.
        String name = String.format("%s %s",
                TextUtils.isEmpty(object.getFirstName()) ? "" : object.getFirstName(),
                TextUtils.isEmpty(object.getLastName()) ? "" : object.getLastName()
        );

        holder.nameView.setText(name);
        // Attached only after the silent state change, so later user toggles are the only changes
        // that reach onProviderChecked.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                this.onProviderChecked(holder, object, buttonView, isChecked));
    }

    @NonNull
    @Override
    public ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return new ProviderViewHolder(inflater.inflate(R.layout.filter_options_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return providers.size();
    }

    /**
     * A tap on the name flips the checkbox, which fires whatever checked-change listener the last
     * bind attached.
     */
    public static class ProviderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox checkBox;

        public ProviderViewHolder(@NonNull View itemView) {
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
