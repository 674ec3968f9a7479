/*
 * Holds one shift filter option so it can be passed in a Parcel. The Parcel constructor reads the
 * five fields in exactly the order writeToParcel writes them, with booleans stored as 1 or 0 ints.
 */
package com.drarato.compass.ui.home.patients.presenter

import android.os.Parcel
import android.os.Parcelable

data class ShiftFilterItem(
    val id: String,
    val name: String,
    val patientsCount: Int = 0,
    val isSelected: Boolean = false,
    val isAllSelectedType: Boolean = false,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // Any change to the order or number of writes here needs the same change in the Parcel
        // constructor.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(patientsCount)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isAllSelectedType) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ShiftFilterItem> {
        override fun createFromParcel(parcel: Parcel): ShiftFilterItem = ShiftFilterItem(parcel)

        override fun newArray(size: Int): Array<ShiftFilterItem?> = arrayOfNulls(size)
    }
}
