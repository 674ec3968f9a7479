package com.drarato.compass.ui.orders.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drarato.compass.binding.ItemUnsignedOrderBinding
import com.drarato.compass.util.DrawableProvider

class UnsignedOrderAdapter(
        private val drawableResource: DrawableProvider,
        private val listener: UnsignedOrderListener,
        unsignedOrderList: List<UnsignedOrderItem>
) : SwipeAnimationAdapter<UnsignedOrderItem, UnsignedOrderViewHolder<UnsignedOrderItem>>() {

    init {
        // toMutableList makes a new list, so setItems does not share the caller's list.
        setItems(unsignedOrderList.toMutableList())
    }

    /**
     * Every view holder gets its own wrapper that passes events straight to listener, so the rows
     * never hold the adapter's listener directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnsignedOrderViewHolder<UnsignedOrderItem> {
        val itemViewDataBinding = ItemUnsignedOrderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Forwards the check events of each row to the adapter's listener
        val orderListener = object : UnsignedOrderListener {
            override fun onOrderChecked(isChecked: Boolean, orderDetails: UnsignedOrderItem) {
                listener.onOrderChecked(isChecked, orderDetails)
            }
        }
        return UnsignedOrderViewHolder(itemViewDataBinding, orderListener, drawableResource)
    }

    interface UnsignedOrderListener {
        fun onOrderChecked(isChecked: Boolean, orderItem: UnsignedOrderItem)
    }

    companion object

}
