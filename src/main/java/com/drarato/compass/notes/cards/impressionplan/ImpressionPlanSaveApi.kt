/*
 * Save response; returnObject holds the nullable Boolean result.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.network.response.CompassResponse

class ImpressionPlanSaveApi : CompassResponse() {
    var returnObject: Boolean? = null
}
