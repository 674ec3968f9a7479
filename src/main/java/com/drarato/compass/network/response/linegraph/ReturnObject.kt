/*
 * Holds a chart's name, its zero-default lower and upper range, and its lines.
 */
package com.drarato.compass.network.response.linegraph

class ReturnObject {
    var chartName: String? = null
    var lowerRange = 0f
    var upperRange = 0f
    var lines: List<Line>? = null
}
