/*
 * Response wrapper whose returnObject carries a nullable list of provider entries.
 */
package com.drarato.compass.network.response.provider

import com.drarato.compass.network.response.CompassResponse

open class ProvidersResponse : CompassResponse() {
    var returnObject: MutableList<ProviderReturnObject>? = null
}
