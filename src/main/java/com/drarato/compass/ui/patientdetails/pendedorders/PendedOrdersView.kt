/*
 * Declares what the pended orders screen must display: loading, empty and error states, counts,
 * titles, the list entries and a single order's details.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

interface PendedOrdersView : com.drarato.compass.ui.RequestView {
    fun showEmptyState()
    fun showSubtitle(subtitle: String)
    fun showContent()
    fun showOrderItems(items : List<Any>)
    fun setLoading(isLoading: Boolean)
    fun showMessage(message: String)
    fun showError(stringMessage: String)
    fun showItemCount(itemCount: Int)
    fun showPendedOrderCount(orderCount: Int)
    fun showTitle(pendTitle: String)
    fun showOrderDetails(pendedOrderItem: PendedOrderItem)

}
