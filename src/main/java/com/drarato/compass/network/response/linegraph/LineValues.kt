/*
 * One dated point on a graph line, with a nullable value and a false-by-default flag.
 */
package com.drarato.compass.network.response.linegraph

class LineValues {
    var valueDate: String? = null
    var value: Float? = null
    var upperDisplayBoundExceeded = false
}
