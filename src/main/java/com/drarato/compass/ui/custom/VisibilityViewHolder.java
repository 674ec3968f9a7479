/*
 * A RecyclerView holder whose only added behaviour is setting the row view's visibility to
 * VISIBLE, INVISIBLE or GONE.
 */
package com.drarato.compass.ui.custom;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VisibilityViewHolder extends RecyclerView.ViewHolder {

    public VisibilityViewHolder(@NonNull View itemView) {
        super(itemView);
    }


    public void setItemVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }
}
