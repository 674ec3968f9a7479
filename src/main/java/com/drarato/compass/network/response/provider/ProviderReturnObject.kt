/*
 * Holds one provider entry from a providers response and makes it Parcelable by hand:
 * writeToParcel writes the five properties in declaration order, and CREATOR reads them back in
 * that same order through the primary constructor.
 */
package com.drarato.compass.network.response.provider

import android.os.Parcel
import android.os.Parcelable

data class ProviderReturnObject(
    var firstName: String? = null,
    var lastName: String? = null,
    var id: String? = null,
    var isSelected: Boolean = false,
    var fhirResourceID: String? = null,
    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(id)
        // isSelected travels as an int, 1 for true and 0 for false; createFromParcel maps any
        // nonzero value back to true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(fhirResourceID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProviderReturnObject> {
        override fun createFromParcel(parcel: Parcel): ProviderReturnObject {
            return ProviderReturnObject(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<ProviderReturnObject?> {
            return arrayOfNulls(size)
        }
    }
}
