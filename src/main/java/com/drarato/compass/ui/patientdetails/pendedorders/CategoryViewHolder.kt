/*
 * Shows a pended-order category header as a full-width swipeable row that shows the category name
 * and refuses both swipe dismissal and the action menu.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import base.recycler.swipe.SwipeableViewHolder
import com.drarato.compass.binding.CategoryPendOrderBinding

class CategoryViewHolder<T>(private val binding: CategoryPendOrderBinding) :
    SwipeableViewHolder<T>(binding.container) {
    private var category: PendedOrderCategory? = null

    init {
        itemView.layoutParams.width = MATCH_PARENT
    }

    override fun bind(item: T?) {
        item ?: return

        // A non-null item of another type throws ClassCastException here, while a null item leaves
        // the earlier name on screen.
        category = item as PendedOrderCategory
        binding.categoryNameTv.text = category!!.name
    }

    override fun isDismissible(): Boolean {
        return false
    }

    override fun canRevealActionMenu(): Boolean {
        return false
    }
}
