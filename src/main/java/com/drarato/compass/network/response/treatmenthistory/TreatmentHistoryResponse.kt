/*
 * Extends CompassResponse with an overridable list of TreatmentReturnObject entries.
 */
package com.drarato.compass.network.response.treatmenthistory

import com.drarato.compass.network.response.CompassResponse

open class TreatmentHistoryResponse : CompassResponse() {
    open var returnObject: List<TreatmentReturnObject>? = null
}
