/*
 * Wraps a list of ChartData entries with range bounds and a chart name.
 */
package com.drarato.compass.network.response.edwchart

import com.drarato.compass.network.response.CompassResponse

open class EDWChartResponse: CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var chartData: List<ChartData>? = null

        /**
         * Both bounds default to 0f when absent.
         */
        var lowerRange: Float = 0f

        var upperRange: Float = 0f

        var chartName: String? = null
    }
}
