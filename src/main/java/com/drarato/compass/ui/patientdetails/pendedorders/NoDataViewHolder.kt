/*
 * Placeholder row for an empty pended-order list: it fills the parent's width, only stores the
 * bound NoDataItem, and blocks swipe dismissal and action menus.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import base.recycler.swipe.SwipeableViewHolder
import com.drarato.compass.binding.NoPendOrdersBinding

class NoDataViewHolder<T>(private val binding: NoPendOrdersBinding) :
    SwipeableViewHolder<T>(binding.container) {
    private var item: NoDataItem? = null

    init {
        itemView.layoutParams.width = MATCH_PARENT
    }

    override fun bind(item: T?) {
        item ?: return

        // Any non-null item that is not a NoDataItem throws ClassCastException.
        this.item = item as NoDataItem
    }

    override fun isDismissible(): Boolean {
        return false
    }

    override fun canRevealActionMenu(): Boolean {
        return false
    }
}
