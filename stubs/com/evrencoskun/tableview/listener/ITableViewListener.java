// Stand-in for com.evrencoskun.library:tableview (not served by the registry): the callbacks of a
// TableView for clicks and long presses on cells, column headers and row headers.
package com.evrencoskun.tableview.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ITableViewListener {

    default void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
    }

    default void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
    }

    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column);

    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column);

    void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row);

    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row);
}
