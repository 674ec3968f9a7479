/*
 * Forwards table column-header clicks, by column index, to the presenter so pinned columns expand
 * or collapse. The other three listener events do nothing, and clicks are dropped when the
 * presenter is null.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.listener.ITableViewListener

class MonthlyLabsTableCallback(
    private var presenter: MonthlyLabsDetailPresenter?
) : ITableViewListener {
    override fun onRowHeaderLongPressed(rowHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
    }

    override fun onRowHeaderClicked(rowHeaderView: RecyclerView.ViewHolder, yPosition: Int) {
    }

    override fun onColumnHeaderLongPressed(columnHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
    }

    override fun onColumnHeaderClicked(columnHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
        presenter?.onColumnHeaderClicked(xPosition)
    }

}
