/*
 * Holds the physician dashboard counts and makes them Parcelable by hand. writeToParcel writes
 * every field as ints in a fixed order, putting a 0 or 1 presence marker before each nullable
 * field, and the CREATOR reads them back in that same order. The nested UnsignedOrdersInfo writes
 * its own two ints inline, so the writer and reader of both classes must change together, or every
 * later field will be misread.
 */
package com.drarato.compass.network.response.dashboard

import android.os.Parcel
import android.os.Parcelable

data class PhysicianInfoReturnObject (
    /**
     * Unsigned orders info
     */
    var unsignedOrdersInfo: UnsignedOrdersInfo? = null,

    /**
     Pending ePrescription count
     */
    var pendingERxCount: Int = 0,

    /**
     Pending PD supply prescription count
     */
    var pendingPDSupplyPrescriptionsCount: Int? = null,

    /**
     Incomplete notes count
     */
    var incompleteNotesCount: Int? = null
): Parcelable {
    data class UnsignedOrdersInfo (

        /**
         * Number of unsigned orders
         */
        var unsignedOrdersCount: Int = 0,

        var inRange: Boolean = true

    ): Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.unsignedOrdersCount)
            // inRange is written as 1 or 0, and the reader treats any nonzero int as true.
            dest.writeInt(if (this.inRange) 1 else 0)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<UnsignedOrdersInfo> =
                object : Parcelable.Creator<UnsignedOrdersInfo> {
                    override fun createFromParcel(parcel: Parcel): UnsignedOrdersInfo {
                        // Reads the count first, then inRange, matching the order in which they
                        // were written.
                        return parcel.readInt()
                            .let { UnsignedOrdersInfo(it, parcel.readInt() != 0) }
                    }

                    override fun newArray(size: Int): Array<UnsignedOrdersInfo?> {
                        return arrayOfNulls(size)
                    }
                }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // For example, null info, 3 eRx, a null PD count and 2 notes are written as the ints 0, 3,
        // 0, 1, 2.
        if (this.unsignedOrdersInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.unsignedOrdersInfo!!.writeToParcel(dest, flags)
        }

        // This count is non-null, so it is written with no presence marker.
        dest.writeInt(this.pendingERxCount);

        if (this.pendingPDSupplyPrescriptionsCount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(this.pendingPDSupplyPrescriptionsCount!!);
        }

        if (this.incompleteNotesCount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(this.incompleteNotesCount!!);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhysicianInfoReturnObject> =
            object : Parcelable.Creator<PhysicianInfoReturnObject> {
                override fun createFromParcel(parcel: Parcel): PhysicianInfoReturnObject {
                    // The arguments are evaluated left to right, so each marker read decides
                    // whether the next int is a value; a 0 marker skips straight to the following
                    // field.
                    return PhysicianInfoReturnObject(
                        if (parcel.readInt() == 0) null else UnsignedOrdersInfo.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<PhysicianInfoReturnObject?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
