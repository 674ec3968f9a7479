/*
 * Contract the history card implements: two bind methods take a PatientHistories, and six
 * read-only string properties expose the card's current values so they can be read back.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.ui.RequestView

interface PatientHistoriesView: RequestView {

    fun bindPatientHistories(patientHistories: PatientHistories)

    fun bindSummaryFields(patientHistories: PatientHistories)

    val presentIllnessHistoryComment: String

    val familyHistoryComment : String

    val socialHistoryComment: String

    val medicalSurgicalHistoryComment : String

    val chiefComplaint : String

    val primaryCauseOfRenalFailure : String
}
