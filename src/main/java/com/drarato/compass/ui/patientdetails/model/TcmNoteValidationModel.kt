/*
 * Wraps an optional warning message in a Parcelable that writes and reads it as a single string,
 * so a null message comes back as null after the round trip.
 */
package com.drarato.compass.ui.patientdetails.model

import android.os.Parcel
import android.os.Parcelable

data class TcmNoteValidationModel(
    val warningMessage: String? = null,
) :
    Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(warningMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TcmNoteValidationModel> {
        override fun createFromParcel(parcel: Parcel): TcmNoteValidationModel {
            return TcmNoteValidationModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<TcmNoteValidationModel?> {
            return arrayOfNulls(size)
        }
    }
}
