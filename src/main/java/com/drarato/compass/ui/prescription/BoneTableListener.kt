package com.drarato.compass.ui.prescription

import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.i.a

/**
 * Only o reaches the presenter; the other callbacks do nothing.
 */
class BoneTableListener(private val presenter: BonePresenter?) : a {
    override fun z(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {}

    override fun o(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        // Skipped when presenter is null.
        presenter?.toggleColumn(columnPosition)
    }

    override fun u(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {}

    override fun d(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {

    }
}
