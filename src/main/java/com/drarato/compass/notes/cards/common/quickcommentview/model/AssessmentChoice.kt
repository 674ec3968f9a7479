/*
 * A Parcelable choice within an assessment group, with a mutable selected flag. writeToParcel and
 * createFromParcel must keep the same field order: id, value, selected as an int, then the two
 * nullable strings.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable

data class AssessmentChoice(
    val id: String,
    val value: String,
    var selected: Boolean,
    val aqaDescription: String?,
    val quickCommentsGroupID: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(value)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(aqaDescription)
        parcel.writeString(quickCommentsGroupID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssessmentChoice> {
        override fun createFromParcel(parcel: Parcel): AssessmentChoice {
            return AssessmentChoice(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AssessmentChoice?> {
            return arrayOfNulls(size)
        }
    }

}
