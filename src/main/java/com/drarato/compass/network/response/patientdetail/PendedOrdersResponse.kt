/*
 * Models a nested response that extends CompassResponse. Its returnObject holds an ordering
 * provider, a provider list and order categories. Each category holds orders, and each order's
 * parameters carry text and a dirty flag. Every property is a nullable var that stays null until
 * set, so readers must null-check each level.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.prescription.containers.Selectable

class PendedOrdersResponse : CompassResponse() {

    var returnObject: ReturnObject? = null

    class ReturnObject {
        var orderingProvider: Provider? = null
        var providers: List<Provider>? = null
        var orderCategories: List<OrderCategory>? = null
    }

    /**
     * Implements Selectable so providers can be shown in a selectable list. isSelected starts
     * false on every new instance.
     */
    class Provider : Selectable {
        var providerMasterID: Int? = null
        override var name: String? = null
        override var isSelected: Boolean = false
    }

    class OrderCategory {
        var name: String? = null
        var orders: List<Order>? = null
    }

    class Order {
        var pendingOrderID: Int? = null
        var parameters: List<Parameter>? = null
        var expiresOnDate: String? = null
        var startsOnDate: String? = null
    }

    class Parameter {
        var text: String? = null
        /**
         * dirty is nullable but starts false, so it is null only when something assigns null to
         * it.
         */
        var dirty: Boolean? = false
    }
}
