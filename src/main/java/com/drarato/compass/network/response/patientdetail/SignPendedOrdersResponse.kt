/*
 * Extends CompassResponse. Its returnObject holds a signedOrders count and key/value Error
 * entries, all nullable and null until set.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class SignPendedOrdersResponse : CompassResponse() {

    var returnObject: ReturnObject? = null

    class ReturnObject {

        var errors: List<Error>? = null
        var signedOrders: Int? = null
    }

    class Error {
        var key: String? = null
        var value: String? = null
    }
}
