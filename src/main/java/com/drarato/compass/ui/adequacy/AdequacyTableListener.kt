/*
 * Forwards column header taps from the table widget to the presenter, which toggles that column's
 * expansion if it is pinned. Row header taps and all long presses do nothing, and every call is
 * skipped while presenter is null.
 */
package com.drarato.compass.ui.adequacy

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.listener.ITableViewListener

class AdequacyTableListener(private var presenter: AdequacyDetailPresenter?)
    : ITableViewListener{

    override fun onColumnHeaderClicked(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        presenter?.onColumnHeaderClicked(columnPosition)
    }

    override fun onRowHeaderClicked(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }

    override fun onColumnHeaderLongPressed(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {

    }

    override fun onRowHeaderLongPressed(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }

}
