/*
 * Holds one diagnosis code record whose nullable fields can all be filled in one call through
 * create.
 */
package com.drarato.compass.network.response.patientdetail

class DiagnosisResponseObject {
    var diagnosisCodeTypeID: Int? = null
    var codeName: String? = null
    var description: String? = null
    var startDate: String? = null
    var endDate: String? = null

    /**
     * Overwrites all five fields on this same instance and returns it, so calls can chain; the
     * arguments come in a different order from the field declarations.
     */
    fun create(
        codeName: String?
        , description: String?
        , diagnosisCodeTypeID: Int?
        , endDate: String?
        , startDate: String?
    ) :DiagnosisResponseObject {
        this.codeName = codeName;
        this.description = description;
        this.diagnosisCodeTypeID = diagnosisCodeTypeID;
        this.endDate = endDate;
        this.startDate = startDate;
        return this;
    }
}
