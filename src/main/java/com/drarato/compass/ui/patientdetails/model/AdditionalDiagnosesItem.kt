/*
 * Holds one additional diagnosis and flattens it into a Parcel as three strings followed by an
 * encoded nullable Boolean.
 */
package com.drarato.compass.ui.patientdetails.model

import android.os.Parcel
import android.os.Parcelable

data class AdditionalDiagnosesItem(
    val code: String?,
    val description: String?,
    val hcc: String?,
    var isAssociatedToProvider: Boolean?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(description)
        out.writeString(hcc)
        // A leading 0/1 marks whether the flag is present
        val associatedToProvider = isAssociatedToProvider
        if (associatedToProvider == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (associatedToProvider) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdditionalDiagnosesItem> {
        override fun createFromParcel(parcel: Parcel): AdditionalDiagnosesItem {
            // Reads must follow the write order. For example, true was written as 1 then 1 and
            // reads back as true, while null was written as a single 0, so the second readInt is
            // never reached.
            return AdditionalDiagnosesItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AdditionalDiagnosesItem?> {
            return arrayOfNulls(size)
        }
    }
}
