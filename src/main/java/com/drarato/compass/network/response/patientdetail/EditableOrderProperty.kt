/*
 * Describes one order property: value, units, editability, warnings and errors.
 */
package com.drarato.compass.network.response.patientdetail

class EditableOrderProperty {
    var name: String? = null
    /**
     * A doubled question mark gives the same type as a single one.
     */
    var fhirResourceID: String?? = null
    var value: String?? = null
    var editablePropertyId: Int?? = null
    var units: String?? = null
    var editable: Boolean?? = null
    var warnings: List<String>?? = null
    var errors: List<String>?? = null
}
