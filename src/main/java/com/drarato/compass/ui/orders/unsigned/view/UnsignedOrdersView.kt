package com.drarato.compass.ui.orders.unsigned.view

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.orders.adapters.UnsignedOrderItem

/**
 * Implemented by the screen that lists unsigned orders; each method is a display command with no
 * logic of its own.
 */
interface UnsignedOrdersView : RequestView {
    fun showMessage(message: String)
    fun showOrders(orders: List<UnsignedOrderItem>, insertStartPosition: Int, insertEndPosition: Int)
    fun showOrderCount(count: Int)
    fun showLoading()
    fun setRefreshEnabled(enabled: Boolean)
    fun hideLoading()
    fun showEmptyState()
    fun updateOrderStatus(position: Int, hasAttachments: Boolean)
    fun showRetryError()
    fun hideEmptyState()
    /**
     * The only query in this contract; every other method just changes what is shown.
     */
    fun isSearchActive(): Boolean
    fun showSearchError()
    fun appendOrders(orders: List<UnsignedOrderItem>)
    fun clearOrders()
}
