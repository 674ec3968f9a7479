/*
 * Holds one dated chart entry of weights, fluid removed and edw figures.
 */
package com.drarato.compass.network.response.edwchart

class ChartData {
    var treatmentDate: String? = null

    var preWeight: Float? = null

    var postWeight: Float? = null

    var weightChange: Float? = null

    var fluidRemoved: Float? = null

    var edw: Float? = null

    var edwDeviation: Float? = null

    /**
     * Both range flags default to false when never set.
     */
    var edwInRange: Boolean = false

    var edwDeviationInRange: Boolean = false
}
