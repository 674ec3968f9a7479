/*
 * Binds one pended order row: the order text, the start date, an optional expiry date and a bottom
 * border. The adapter fixes isLastOrder when it creates the holder, and bind only reads it.
 * Swiping slides pendedOrderItemLayout over leftBackground and can reveal an action menu, but the
 * row is never dismissed.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.view.View
import android.view.ViewGroup
import base.recycler.swipe.SwipeableViewHolder
import com.drarato.compass.binding.PendOrderItemBinding

class PendedOrderViewHolder<T : Any> constructor(
    private val binding: PendOrderItemBinding,
    private val isLastOrder: Boolean
) : SwipeableViewHolder<T>(binding.rootLayout) {

    private var pendedOrderItem: PendedOrderItem? = null

    init {
        // Stretches the row to the parent's width, whatever width the inflated layout asked for.
        itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * A null item returns early and leaves the previous content in place. Any non-null item must
     * be a PendedOrderItem, or the cast throws ClassCastException.
     */
    override fun bind(item: T?) {

        if (item == null) {
            return
        }
        pendedOrderItem = (item as PendedOrderItem).apply {
            binding.orderText.text = displayPrice
            binding.startDateText.text = startDate

            // A null or empty expiry date hides the expiry text with GONE, so it takes no space.
            if (expiryDate?.isNotEmpty() == true) {
                binding.expiresDateText.visibility = View.VISIBLE
                binding.expiresDateText.text = expiryDate
            } else {
                binding.expiresDateText.visibility = View.GONE
            }
        }
        // the last order of a category has no bottom border
        if (isLastOrder) {
            binding.orderBorder.visibility = View.GONE
        } else {
            binding.orderBorder.visibility = View.VISIBLE
        }


    }

    override fun getBackgroundView(direction: Int): View = binding.leftBackground

    override fun getForegroundView(): View = binding.pendedOrderItemLayout

    override fun isDismissible(): Boolean = false

    override fun canRevealActionMenu(): Boolean = true
}
