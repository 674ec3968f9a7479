package com.drarato.compass.ui.patientdetails.monthlylabs

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.i.a

/**
 * Forwards column header clicks to the presenter. With a null presenter, every callback does
 * nothing.
 */
class MonthlyLabsTableCallback(
    private var presenter: MonthlyLabsDetailPresenter?
) : a {
    override fun z(rowHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
    }

    override fun d(rowHeaderView: RecyclerView.ViewHolder, yPosition: Int) {
    }

    override fun u(columnHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
    }

    override fun o(columnHeaderView: RecyclerView.ViewHolder, xPosition: Int) {
        // xPosition is used as the column index.
        presenter?.onColumnHeaderClicked(xPosition)
    }

}
