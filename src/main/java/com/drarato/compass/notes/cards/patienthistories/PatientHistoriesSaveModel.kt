/*
 * Holds the six nullable text fields of a patient histories save and compares two instances by
 * value, field by field.
 */
package com.drarato.compass.notes.cards.patienthistories

class PatientHistoriesSaveModel(
        var chiefComplaint: String?,
        var primaryCauseOfRenalFailure: String?,
        var presentIllnessHistoryComment: String?,
        var familyHistoryComment: String?,
        var socialHistoryComment: String?,
        var medicalSurgicalHistoryComment: String?) {

    /**
     * The no-argument form starts every field as an empty string rather than null.
     */
    constructor() : this("", "", "", "", "", "")

    override fun equals(other: Any?): Boolean {
        // Equality is only defined against another PatientHistoriesSaveModel, which this cast
        // expects.
        val patientHistories = other as PatientHistoriesSaveModel
        // Kotlin's == on nullable strings treats two nulls as equal, so unset fields still match.
        return chiefComplaint == patientHistories.chiefComplaint
                && primaryCauseOfRenalFailure == patientHistories.primaryCauseOfRenalFailure
                && presentIllnessHistoryComment == patientHistories.presentIllnessHistoryComment
                && familyHistoryComment == patientHistories.familyHistoryComment
                && socialHistoryComment == patientHistories.socialHistoryComment
                && medicalSurgicalHistoryComment == patientHistories.medicalSurgicalHistoryComment
    }

    /**
     * Combines the fields in the same order equals checks them, so equal models give equal hashes;
     * a null field adds 0, so all-null fields give 0.
     */
    override fun hashCode(): Int {
        var result = chiefComplaint?.hashCode() ?: 0
        result = 31 * result + (primaryCauseOfRenalFailure?.hashCode() ?: 0)
        result = 31 * result + (presentIllnessHistoryComment?.hashCode() ?: 0)
        result = 31 * result + (familyHistoryComment?.hashCode() ?: 0)
        result = 31 * result + (socialHistoryComment?.hashCode() ?: 0)
        result = 31 * result + (medicalSurgicalHistoryComment?.hashCode() ?: 0)
        return result
    }
}
