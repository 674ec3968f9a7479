/*
 * Extends CompassResponse. Its returnObject may carry a new EditableProperty value and a list of
 * errors, both nullable.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class ValidateOrdersResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var newEditablePropertyValue: EditableProperty? = null
        var errors: List<Error>? = null
    }

    class EditableProperty {
        var editablePropertyId: Int? = null
        var name: String? = null
        var units: String? = null
        var value: String? = null
    }

    class Error {
        /**
         * Unlike the other properties here, key and value are non-null String vars that start
         * empty.
         */
        var key = ""
        var value = ""
    }
}
