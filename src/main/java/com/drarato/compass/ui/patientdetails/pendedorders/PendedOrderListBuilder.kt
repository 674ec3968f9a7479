/*
 * Flattens pended order categories into the single list the adapter shows, with a
 * PendedOrderCategory header before each category's PendedOrderItem entries and a NoDataItem in
 * place of anything empty.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.content.Context
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse

internal class PendedOrderListBuilder(
    internal val context: Context,
    internal val presenter: PendedOrdersPresenter
) {
    fun build(
        categories: List<PendedOrdersResponse.OrderCategory>?
    ): List<Any> {

        // Example: null or empty input gives [NoDataItem]; category A with two orders and B with
        // none give [A header, item, item, B header, NoDataItem], in input order.
        return mutableListOf<Any>().apply {
            if (categories.isNullOrEmpty()) {
                add(NoDataItem())
                return@apply
            }
            for (category in categories) {
                val categoryName = category.name ?: ""
                add(PendedOrderCategory(categoryName))

                if (category.orders.isNullOrEmpty()) {
                    add(NoDataItem())
                    continue
                }

                // mapTo appends to the list being built, so items follow their header directly.
                category.orders?.mapTo(this) {
                    PendedOrderItem(
                        order = it,
                        context = context,
                        presenter = presenter
                    )
                }
            }
        }
    }
}
