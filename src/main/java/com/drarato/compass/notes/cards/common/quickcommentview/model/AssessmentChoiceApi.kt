/*
 * Parcelable form of a choice whose parcel code is generated by @Parcelize, with both trailing
 * strings defaulting to null.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AssessmentChoiceApi(
    val id: String,
    val value: String,
    var selected: Boolean,
    val aqaDescription: String? = null,
    val quickCommentsGroupID: String? = null
) : Parcelable
