/*
 * Holds medications grouped by category. returnObject is a list of categories, and each category
 * has a name and medications with dose, frequency, name, route and rxDate.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

/**
 * Declared open so it can be subclassed; the other response classes here are final.
 */
open class MedicationResponse : CompassResponse() {
    var returnObject: List<ReturnObject>? = null

    class ReturnObject {
        var categoryName: String? = null
        var medications: List<Medication>? = null
    }

    class Medication {
        var dose: String? = null
        var frequency: String? = null
        var name: String? = null
        var route: String? = null
        var rxDate: String? = null
    }
}
