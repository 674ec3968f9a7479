/*
 * Holds a refusal message and its id, and implements Parcelable so it can travel in a Bundle or
 * Intent. Only the two constructor fields are written to the parcel and read back.
 */
package com.drarato.compass.ui.orders.unsigned.model

import android.os.Parcel
import android.os.Parcelable

data class RefuseOrderModel(
    val refuseOrderMessage: String?,
    val id: Int
) : Parcelable {

    /**
     * checked sits outside the constructor, so it is not parcelled and is left out of equals,
     * hashCode and copy; an instance recreated from a parcel starts unchecked.
     */
    var checked: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(refuseOrderMessage)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefuseOrderModel> {
        override fun createFromParcel(parcel: Parcel): RefuseOrderModel {
            // Fields are read in the same order writeToParcel writes them, string then int, which
            // keeps the parcel aligned.
            return RefuseOrderModel(parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<RefuseOrderModel?> {
            return arrayOfNulls(size)
        }
    }

}
