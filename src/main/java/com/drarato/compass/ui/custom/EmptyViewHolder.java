/*
 * A RecyclerView row holder that either shows a string-resource message in its empty_tv view or
 * hides that view completely.
 */
package com.drarato.compass.ui.custom;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    private TextView emptyTextView;

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
        emptyTextView = itemView.findViewById(R.id.empty_tv);
    }


    /**
     * Makes the view visible before setting the text, so a row hidden earlier shows again;
     * resourceId must be a string resource.
     */
    public void showEmptyMessage(int resourceId) {
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(emptyTextView.getContext().getString(resourceId));
    }


    public void hideEmptyMessage() {
        emptyTextView.setVisibility(View.GONE);
    }
}
