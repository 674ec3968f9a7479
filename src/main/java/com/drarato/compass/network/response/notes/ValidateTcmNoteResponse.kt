/*
 * Maps the TCM note validation reply to a list of strings and makes it Parcelable. Parcelize
 * writes only the constructor property returnObject and not the CompassResponse fields.
 */
package com.drarato.compass.network.response.notes

import android.os.Parcelable

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class ValidateTcmNoteResponse(
        @SerializedName("returnObject")
        @Expose
        var returnObject: List<String>
):CompassResponse(), Parcelable
