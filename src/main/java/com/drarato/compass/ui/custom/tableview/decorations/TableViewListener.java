/*
 * Receives column-header and row-header click and long-press callbacks from the table view and
 * ignores each of them. The constructor keeps the table view's context.
 */
package com.drarato.compass.ui.custom.tableview.decorations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;

public class TableViewListener implements com.evrencoskun.tableview.listener.ITableViewListener {

    private Context context;

    public TableViewListener(@NonNull TableView tableView) {
        context = tableView.getContext();
    }

    @Override
    public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }
}
