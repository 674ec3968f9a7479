/*
 * Immutable model of one patient's history card, with two optional text fields and four optional
 * comments; every value defaults to null.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.notes.cards.common.commentview.Comment

data class PatientHistories (
    val chiefComplaint: String? = null,
    val primaryCauseOfRenalFailure: String? = null,
    val familyHistoryComment: Comment? = null,
    val medicalSurgicalHistoryComment: Comment? = null,
    val presentIllnessHistoryComment: Comment? = null,
    val socialHistoryComment: Comment? = null
)
