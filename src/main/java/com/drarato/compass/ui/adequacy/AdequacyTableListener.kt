package com.drarato.compass.ui.adequacy

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.i.a

class AdequacyTableListener(private var presenter: AdequacyDetailPresenter?)
    : a{

    /**
     * Only this override reaches the presenter, and only while the presenter reference is not
     * null; the others do nothing.
     */
    override fun o(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        presenter?.onColumnHeaderClicked(columnPosition)
    }

    override fun d(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }

    override fun u(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {

    }

    override fun z(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }

}
