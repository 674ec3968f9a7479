/*
 * Immutable set of optional note-card identifiers; every field has a default, and the resume and
 * revise flags default to false.
 */
package com.drarato.compass.notes.cards

data class NoteCardParams(
    val patientMasterId: Int? = null,
    val episodeOfCareId: String? = null,
    val documentViewTypeId: Long? = null,
    val modalityTypeId: Int? = null,
    val version: String? = null,
    val locationMasterId: Long? = null,
    val noteId: Long? = null,
    val isResume: Boolean = false,
    val isRevise: Boolean = false,
)
