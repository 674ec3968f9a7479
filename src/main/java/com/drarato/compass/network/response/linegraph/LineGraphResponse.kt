/*
 * Wraps a possibly absent line graph payload in the shared response type.
 */
package com.drarato.compass.network.response.linegraph

import com.drarato.compass.network.response.CompassResponse

class LineGraphResponse : CompassResponse() {
    var returnObject: ReturnObject? = null
}
