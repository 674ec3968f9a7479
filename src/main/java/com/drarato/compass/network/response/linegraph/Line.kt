/*
 * Holds one named line of a graph, with its points, min, max and average.
 */
package com.drarato.compass.network.response.linegraph

class Line {
    var lineName: String? = null
    var max = 0f
    var min = 0f
    var average: Float? = 0.0f
    var lineValues: List<LineValues>? = null
}
