/*
 * Describes one location with incomplete notes by its count, ids and name. Gson maps it, and
 * Parcelize makes it Parcelable so it can pass between Android components.
 */
package com.drarato.compass.network.response.notes

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor for Gson to use.
 */
@Parcelize
 data class IncompleteNotesLocation(

    @SerializedName("incompleteNotesCount")
    @Expose
    var incompleteNotesCount: Int? = null,
    @SerializedName("locationID")
    @Expose
    var locationID: Int? = null,
    @SerializedName("locationName")
    @Expose
    var locationName: String? = null,
    @SerializedName("clinicID")
    @Expose
    var clinicID: String? = null

) : Parcelable
