package com.drarato.compass.notes.cards.patienthistories

class PatientHistoriesSaveModel(
        var pastMedicalHistory: String?,
        var familyHistory: String?,
        var socialHistory: String?,
        var surgicalHistory: String?,
        var medications: String?,
        var allergies: String?) {

    /**
     * The no-argument form starts every field as an empty string rather than null.
     */
    constructor() : this("", "", "", "", "", "")

    override fun equals(other: Any?): Boolean {
        val patientHistories = other as PatientHistoriesSaveModel
        return pastMedicalHistory == patientHistories.pastMedicalHistory
                && familyHistory == patientHistories.familyHistory
                && socialHistory == patientHistories.socialHistory
                && surgicalHistory == patientHistories.surgicalHistory
                && medications == patientHistories.medications
                && allergies == patientHistories.allergies
    }

    /**
     * Hashes the same six fields equals compares, in the same order, so equal models hash alike. A
     * null field adds 0, so all six null gives 0.
     */
    override fun hashCode(): Int {
        var result = pastMedicalHistory?.hashCode() ?: 0
        result = 31 * result + (familyHistory?.hashCode() ?: 0)
        result = 31 * result + (socialHistory?.hashCode() ?: 0)
        result = 31 * result + (surgicalHistory?.hashCode() ?: 0)
        result = 31 * result + (medications?.hashCode() ?: 0)
        result = 31 * result + (allergies?.hashCode() ?: 0)
        return result
    }
}
