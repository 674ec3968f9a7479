/*
 * Shows a mixed list of NoDataItem, PendedOrderCategory and order entries in a swipeable list,
 * mapping each entry to one of four view types. getItemViewType classifies an entry by its class
 * and by the entry after it. onCreateViewHolder then turns each type into a view holder, and order
 * rows are built with or without a bottom border. Swipe feedback plays a fade and then resets the
 * row.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import base.recycler.swipe.SwipeableViewHolder
import com.drarato.compass.binding.CategoryPendOrderBinding
import com.drarato.compass.binding.NoPendOrdersBinding
import com.drarato.compass.binding.PendOrderItemBinding
import com.drarato.compass.ui.orders.adapters.SwipeAnimationAdapter

/**
 * @class PendedOrdersAdapter
 * @description Adapter for pended orders
 */
class PendedOrdersAdapter : SwipeAnimationAdapter<Any, SwipeableViewHolder<Any>>() {

    /**
     * Runs fadeAnimator to the end, then a reset animator built for this holder by
     * createResetAnimator, as one AnimatorSet that starts at once.
     */
    override fun playSwipeSequence(fadeAnimator: ObjectAnimator?, holder: SwipeableViewHolder<Any>, resetAnimator: ObjectAnimator?) {
        AnimatorSet().apply {
            playSequentially(fadeAnimator, createResetAnimator(holder))
            start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeableViewHolder<Any> {
        
        return when (viewType) {
            OrderViewType.ORDER.value -> {
                // ORDER and LAST_ORDER share a layout and differ only in the border flag. Holders
                // are reused only within their own view type, so the flag set here stays right
                // after recycling.
                PendedOrderViewHolder<Any>(
                    PendOrderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    false
                )
            }

            OrderViewType.CATEGORY.value -> {
                CategoryViewHolder<Any>(
                    CategoryPendOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ) 
            }

            OrderViewType.LAST_ORDER.value -> {
                PendedOrderViewHolder<Any>(
                    PendOrderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    true
                )
            }
            else -> {
                // Every viewType other than ORDER, CATEGORY and LAST_ORDER gets a
                // NoDataViewHolder.
                NoDataViewHolder<Any>(
                    NoPendOrdersBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ) 
            }
        }
    }

    /**
     * Example: for [Category A, order1, order2, Category B, NoDataItem], position 1 is ORDER and
     * position 2 is LAST_ORDER because a category follows it. An order at the final position is
     * also LAST_ORDER. The size check comes before data[position + 1], so that read never goes
     * past the end.
     */
    override fun getItemViewType(position: Int): Int {
        // an order followed by a category or by the end of the list is the last one of its category
        return when {
            data[position] is NoDataItem -> OrderViewType.NO_DATA.value
            data[position] is PendedOrderCategory -> OrderViewType.CATEGORY.value
            data.size > position + 1 && data[position + 1] is PendedOrderCategory -> OrderViewType.LAST_ORDER.value
            data.size == position + 1 -> OrderViewType.LAST_ORDER.value
            else -> OrderViewType.ORDER.value
        }
    }

    override fun getSwipeAnimationDuration(): Float = 220F
}
