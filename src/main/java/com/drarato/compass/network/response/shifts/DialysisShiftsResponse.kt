/*
 * Response wrapper whose returnObject carries a nullable list of dialysis shift entries.
 */
package com.drarato.compass.network.response.shifts

import com.drarato.compass.network.response.CompassResponse

open class DialysisShiftsResponse : CompassResponse() {
    var returnObject: MutableList<ShiftsReturnObject>? = null
}
