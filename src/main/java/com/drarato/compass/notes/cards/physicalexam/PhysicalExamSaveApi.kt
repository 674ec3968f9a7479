/*
 * Save response whose returnObject is a nullable Boolean.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.network.response.CompassResponse

class PhysicalExamSaveApi : CompassResponse() {
    var returnObject: Boolean? = null
}
