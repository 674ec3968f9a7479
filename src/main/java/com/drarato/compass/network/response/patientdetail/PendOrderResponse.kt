/*
 * Holds the result of pending orders: a pendedOrderCount that starts at 0, and key-value errors
 * whose strings start empty.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class PendOrderResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var errors: List<Error>? = null
        var pendedOrderCount = 0
    }

    class Error {
        var key = ""
        var value = ""
    }
}
