/*
 * Data model for one added diagnosis whose comment can be changed after creation.
 */
package com.drarato.compass.ui.patientdetails.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddedDiagnosisItem(
    val code: String?,
    val description: String?,
    var comment: String?
)
