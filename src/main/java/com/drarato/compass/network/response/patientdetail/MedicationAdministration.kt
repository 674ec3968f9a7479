/*
 * Holds one administration record: date, dose and summary, each a nullable string.
 */
package com.drarato.compass.network.response.patientdetail

class MedicationAdministration {
    var administrationDate: String? = null
    var dose: String? = null
    var summary: String? = null
}
