/*
 * Lab history response; returnObject is open, so subclasses may override it.
 */
package com.drarato.compass.network.response.labhistory

import com.drarato.compass.network.response.CompassResponse

open class LabHistoryResponse: CompassResponse() {
    open var returnObject: ReturnObject? = null
}
