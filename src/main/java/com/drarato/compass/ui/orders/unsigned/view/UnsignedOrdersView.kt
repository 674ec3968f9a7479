/*
 * Lists the rendering calls a screen for unsigned orders must provide: order lists and counts,
 * empty or failed states, selection banners and the refuse dialog. It also lets callers ask
 * whether the last page is visible.
 */
package com.drarato.compass.ui.orders.unsigned.view

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.orders.adapters.UnsignedOrderItem

interface UnsignedOrdersView : RequestView {
    fun showMessage(message: String)
    fun showOrders(orders: List<UnsignedOrderItem>, orderCount: Int, totalOrderCount: Int)
    fun showRefuseDialog(orderCount: Int)
    fun showDeselectAllLabel()
    fun showNoOrders(didOrdersFetchSuccessfully: Boolean)
    fun showSelectAllLabel()
    fun showEmptyState()
    /**
     * The flag controls whether the Sign and Refuse buttons appear alongside the selected count.
     */
    fun showSelectedOrdersBanner(numberOfSelectedUnsignedOrders: Int, shouldShowSignAndRefuseBtn: Boolean)
    fun clearSelection()
    fun hideSignBanner()
    fun isLastPageVisible(): Boolean
    fun showOrdersAndSignBanner()
    fun setOrders(orderItems: List<UnsignedOrderItem>)
    fun hideOrders()
}
