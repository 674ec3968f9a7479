package com.drarato.compass.ui.treatment.details

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.i.a

/**
 * Only column header clicks reach the presenter. A null presenter makes them no-ops.
 */
class TableHeaderClickListener(private var presenter: PositionListener?) :
    a {
    override fun o(
        columnHeaderView: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The position indexes the presenter's column headers.
        presenter?.onItemSelected(position)
    }

    override fun d(
        rowHeaderView: RecyclerView.ViewHolder,
        position: Int
    ) {
    }

    override fun u(
        columnHeaderView: RecyclerView.ViewHolder,
        xPosition: Int
    ) {
    }

    override fun z(
        rowHeaderView: RecyclerView.ViewHolder,
        yPosition: Int
    ) {
    }
}
