/*
 * Carries dialysis prescription details: dialysis orders, each a summary plus name/value parameter
 * pairs, and separate anticoagulant orders, all held in mutable lists.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class DialysisRxDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var dialysisOrders: MutableList<DialysisOrder>? = null
        var anticoagulantOrders: MutableList<OrderResponse>? = null
    }

    class DialysisOrder {
        var orderSummary: String? = null
        /**
         * Both the list and its entries may be null.
         */
        var dialysisParameters: MutableList<DialysisParameter?>?  = null
    }

    class DialysisParameter {
        var name: String? = null
        var value: String? = null
    }
}
