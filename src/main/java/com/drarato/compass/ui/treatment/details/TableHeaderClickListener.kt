/*
 * Forwards taps on table column headers to a PositionListener as the tapped column index; row
 * header taps and every long press are ignored.
 */
package com.drarato.compass.ui.treatment.details

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.listener.ITableViewListener

class TableHeaderClickListener(private var presenter: PositionListener?) :
    ITableViewListener {
    override fun onColumnHeaderClicked(
        columnHeaderView: RecyclerView.ViewHolder,
        position: Int
    ) {
        // With a null presenter the tap does nothing.
        presenter?.onItemSelected(position)
    }

    override fun onRowHeaderClicked(
        rowHeaderView: RecyclerView.ViewHolder,
        position: Int
    ) {
    }

    override fun onColumnHeaderLongPressed(
        columnHeaderView: RecyclerView.ViewHolder,
        xPosition: Int
    ) {
    }

    override fun onRowHeaderLongPressed(
        rowHeaderView: RecyclerView.ViewHolder,
        yPosition: Int
    ) {
    }
}
