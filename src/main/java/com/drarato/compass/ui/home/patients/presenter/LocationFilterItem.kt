package com.drarato.compass.ui.home.patients.presenter

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class representing a location filter item in the patient filters.
 *
 */
data class LocationFilterItem(
    val id: Long,
    val clinicId: String,
    val name: String,
    val isSelected: Boolean = false,
    var isFavorite: Boolean = false
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly: long, string, string, int, int. The !!
     * relies on writeToParcel always writing non-null strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    override fun describeContents(): Int {
        // There are no file descriptors or other special objects to declare.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(clinicId)
        parcel.writeString(name)
        // Booleans are stored as 1 or 0 and read back with != 0, so any non-zero value counts as
        // true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isFavorite) 1 else 0)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Android
     * Parcelable contract requires.
     */
    companion object CREATOR : Parcelable.Creator<LocationFilterItem> {
        override fun createFromParcel(parcel: Parcel): LocationFilterItem {
            return LocationFilterItem(parcel)
        }

        /**
         * The array starts filled with nulls, and the framework populates it.
         */
        override fun newArray(size: Int): Array<LocationFilterItem?> {
            return arrayOfNulls(size)
        }
    }
}
