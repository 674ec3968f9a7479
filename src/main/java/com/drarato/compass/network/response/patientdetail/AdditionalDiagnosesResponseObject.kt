/*
 * Holds one diagnosis entry: four nullable strings and an isAssociatedToProvider flag defaulting
 * to false.
 */
package com.drarato.compass.network.response.patientdetail

class AdditionalDiagnosesResponseObject {

    var code: String? = null

    var description: String? = null

    var hcc: String? = null

    var comment: String? = null

    var isAssociatedToProvider = false

}
