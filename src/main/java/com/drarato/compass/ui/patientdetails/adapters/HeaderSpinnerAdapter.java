/*
 * Feeds a spinner whose first entry acts as a header. Position 0 is drawn with an up arrow, a
 * divider and its own padding; every other entry has neither arrow nor divider. The adapter keeps
 * its own copy of the strings in items, and createItemView reads from it, so setHeader can replace
 * the first entry without touching the list passed to ArrayAdapter. Both the closed view and the
 * dropdown rows are inflated anew on each call by the same method.
 */
package com.drarato.compass.ui.patientdetails.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HeaderSpinnerAdapter extends ArrayAdapter<String> {
    @NonNull
    private final List<String> items = new ArrayList<>();

    @Nullable
    private LayoutInflater inflater;
    /**
     * Defaults to 0. createItemView gives the row at this index the highlighted background and
     * every other row a transparent one.
     */
    private int selectedPosition;


    public HeaderSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        items.addAll(objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("SetTextI18n")
    private View createItemView(int position, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);

        TextView tv = itemView.findViewById(R.id.spinner_item_tv);
        View dividerView = itemView.findViewById(R.id.divider_view);
        ImageView arrow = itemView.findViewById(R.id.up_arrow_img);

        itemView.setContentDescription(items.get(position));
        // 16 dp converted to pixels for the screen density, for example 32 px at density 2.
        final int PADDING = (int)UiUtils.dpToPx(getContext(), 16);

        if(position == 0){
            arrow.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // The header row is padded left, top and bottom with no right padding. Other rows are
            // padded only left and right.
            tv.setPadding(
                  PADDING,
                  PADDING,
                  0,
                  PADDING);
        }else{
            dividerView.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            tv.setPadding(
                    PADDING,
                    0,
                    PADDING,
                    0);
        }

        tv.setText(items.get(position));


        if(position == selectedPosition){
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.patient_recycler_view_bg, null));
        }else{
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent, null));
        }

        return itemView;
    }

    public void setHeader(String headerItem){
        // A non-empty list has its first entry replaced, so ["A","B"] with setHeader("H") becomes
        // ["H","B"]. An empty list just gains ["H"].
        if(items.size() > 0){
            items.remove(0);
        }

        items.add(0,headerItem);
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, parent);
    }
}
