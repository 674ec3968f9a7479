package com.drarato.compass.ui.custom.tableview.decorations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;

/**
 * Every callback below is left empty, so table events routed to this listener have no effect.
 */
public class TableViewListener implements com.evrencoskun.tableview.i.a {

    private Context context;

    public TableViewListener(@NonNull TableView tableView) {
        context = tableView.getContext();
    }

    @Override
    public void u(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void z(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void o(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    @Override
    public void d(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }
}
