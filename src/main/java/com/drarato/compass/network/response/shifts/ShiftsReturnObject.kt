/*
 * Holds one dialysis shift entry and makes it Parcelable by hand. writeToParcel writes all
 * fourteen properties in declaration order, and CREATOR rebuilds the object by passing the reads
 * positionally to the primary constructor, so both sides must change together when a property is
 * added, removed or reordered.
 */
package com.drarato.compass.network.response.shifts

import android.os.Parcel
import android.os.Parcelable

data class ShiftsReturnObject(
    var active: Boolean = false,
    var endDate: String? = null,
    var shiftEndTime: String? = null,
    var shiftID: Int = 0,
    var shiftName: String? = null,
    var shiftStartTime: String? = null,
    var startDate: String? = null,
    var id: String? = null,
    var entryDate: String? = null,
    var entryUser: String? = null,
    var lastUpdateDate: String? = null,
    var lastUpdateUser: String? = null,
    var patientCount: Int = 0,
    var processKey: Long = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // active travels as an int, 1 for true and 0 for false; the reader maps any nonzero value
        // back to true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(endDate)
        parcel.writeString(shiftEndTime)
        parcel.writeInt(shiftID)
        parcel.writeString(shiftName)
        parcel.writeString(shiftStartTime)
        parcel.writeString(startDate)
        parcel.writeString(id)
        parcel.writeString(entryDate)
        parcel.writeString(entryUser)
        parcel.writeString(lastUpdateDate)
        parcel.writeString(lastUpdateUser)
        parcel.writeInt(patientCount)
        parcel.writeLong(processKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShiftsReturnObject> {
        override fun createFromParcel(parcel: Parcel): ShiftsReturnObject {
            // Arguments follow constructor order, which matches the write order, so each read
            // lines up with its write; swapping two adjacent string reads would silently move
            // values between fields.
            return ShiftsReturnObject(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ShiftsReturnObject?> {
            return arrayOfNulls(size)
        }
    }
}
