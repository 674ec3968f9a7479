/*
 * Carries a list of editable order properties plus an order delay alert flag that starts as false.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class EditableOrderPropertiesResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var editableProperties: List<EditableOrderProperty>? = null
        var displayOrderDelayAlert = false
    }

}
