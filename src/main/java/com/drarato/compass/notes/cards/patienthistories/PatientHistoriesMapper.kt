/*
 * Converts a PatientHistoriesApi response into the PatientHistories card model. The two text
 * fields are copied as they are, and each of the four comment fields goes through toComment; a
 * null returnObject or a null field gives null in the card.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.notes.cards.common.commentview.toComment

fun PatientHistoriesApi.toCard(): PatientHistories = PatientHistories(
    chiefComplaint = returnObject?.chiefComplaint,
    primaryCauseOfRenalFailure = returnObject?.primaryCauseOfRenalFailure,
    familyHistoryComment = returnObject?.familyHistoryComment?.toComment(),
    medicalSurgicalHistoryComment = returnObject?.medicalSurgicalHistoryComment?.toComment(),
    presentIllnessHistoryComment = returnObject?.presentIllnessHistoryComment?.toComment(),
    socialHistoryComment = returnObject?.socialHistoryComment?.toComment()
)
