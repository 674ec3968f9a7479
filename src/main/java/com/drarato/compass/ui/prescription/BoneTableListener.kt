/*
 * Passes table touch events to the bone presenter: a column header click toggles that column
 * through toggleColumn, the other events do nothing, and a null presenter ignores every event.
 */
package com.drarato.compass.ui.prescription

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.listener.ITableViewListener

class BoneTableListener(private val presenter: BonePresenter?) : ITableViewListener {
    override fun onRowHeaderLongPressed(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {}

    override fun onColumnHeaderClicked(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        presenter?.toggleColumn(columnPosition)
    }

    override fun onColumnHeaderLongPressed(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {}

    override fun onRowHeaderClicked(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }
}
