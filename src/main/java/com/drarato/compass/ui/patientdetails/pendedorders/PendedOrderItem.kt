package com.drarato.compass.ui.patientdetails.pendedorders

import android.content.Context
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse

/**
 * @class PendedOrderItem
 * @description Item for pended orders list
 * @property order: [PendedOrdersResponse.Order] Order associated with this item
 * @property context: [Context]
 */
data class PendedOrderItem constructor(
    private val order: PendedOrdersResponse.Order,
    private val context: Context,
    private val presenter: PendedOrdersPresenter
) {

    /**
     * Built once at construction, so later changes in the presenter do not refresh it.
     */
    val displayPrice: CharSequence = presenter.buildOrderDescription(order)

    val startDate: String = order.startsOnDate ?: ""

    val expiryDate: String? = order.expiresOnDate

    /**
     * A missing id becomes 0, so callers never receive null.
     */
    val pendingOrderId: Int = order.pendingOrderID ?: 0
}
