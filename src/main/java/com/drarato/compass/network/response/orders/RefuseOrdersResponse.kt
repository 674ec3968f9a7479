/*
 * Extends CompassResponse with a nullable String returnObject, null until set.
 */
package com.drarato.compass.network.response.orders

import com.drarato.compass.network.response.CompassResponse

class RefuseOrdersResponse : CompassResponse(){
    var returnObject: String? = null
}
