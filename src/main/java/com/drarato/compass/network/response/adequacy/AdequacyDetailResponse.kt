/*
 * Wraps a list of adequacy ResponseObject entries as the returnObject payload.
 */
package com.drarato.compass.network.response.adequacy

import com.drarato.compass.network.response.CompassResponse

class AdequacyDetailResponse : CompassResponse() {
    var returnObject: List<ResponseObject>? = null
}
