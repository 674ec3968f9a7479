/*
 * Describes one site record made of plain fields, a list of infection entries and provider contact
 * data. ProviderInfo and Telecom implement Android Parcelable so they can be flattened into a
 * Parcel and rebuilt from it. ProviderInfo writes name, role, then its telecom list, and passes
 * each item to Telecom.writeToParcel. Its CREATOR reads the values back in that same order through
 * Telecom.CREATOR. The outer class and InfectionDetails are plain holders without Parcel support.
 */
package com.drarato.compass.network.response.patientdetail

import android.os.Parcel
import android.os.Parcelable

class AccessDetailsSite {

    var type: String? = null

    var location: String? = null

    /**
     * Numeric field that defaults to 0 rather than null when absent.
     */
    var bodyImage: Long = 0

    var subType: String? = null

    var anatomicalPosition: String? = null

    var status: String? = null

    var statusReason: String? = null

    var statusUpdatedDate: String? = null

    var placedDate: String? = null

    var infection: List<InfectionDetails>? = null

    var providerContactInfo: ProviderInfo? = null

    /**
     * Writer and reader must keep the same order (name, role, telecom list); changing one side
     * alone shifts every later read.
     */
    class ProviderInfo(var name: String?, var role: String?, var telecom: List<Telecom>?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(role)
            // Copying the mutable property into a local lets the compiler smart-cast it to
            // non-null inside the else branch.
            val telecom = telecom
            // A 0/1 marker tells whether the list is present, followed by its size and items
            if (telecom == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The size goes first so the reader knows how many items follow; a two-item list
                // writes 1, 2, then two int-int-string triples.
                parcel.writeInt(telecom.size)
                for (item in telecom) {
                    item.writeToParcel(parcel, flags)
                }
            }
        }

        /**
         * 0 means the contents hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel readers
         * look up.
         */
        companion object CREATOR : Parcelable.Creator<ProviderInfo> {
            override fun createFromParcel(parcel: Parcel): ProviderInfo {
                val name = parcel.readString()
                val role = parcel.readString()
                val telecom: ArrayList<Telecom>?
                if (parcel.readInt() == 0) {
                    telecom = null
                } else {
                    val size = parcel.readInt()
                    telecom = ArrayList(size)
                    for (i in 0 until size) {
                        telecom.add(Telecom.CREATOR.createFromParcel(parcel))
                    }
                }
                return ProviderInfo(name, role, telecom)
            }

            override fun newArray(size: Int): Array<ProviderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Telecom(var telecomTypeDescriptorTypeID: Int, var telecomTypeID: Int, var value: String?) : Parcelable {
        /**
         * Reads the descriptor id, type id and value in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(telecomTypeDescriptorTypeID)
            parcel.writeInt(telecomTypeID)
            parcel.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Telecom> {
            override fun createFromParcel(parcel: Parcel): Telecom {
                return Telecom(parcel)
            }

            override fun newArray(size: Int): Array<Telecom?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Plain holder; it is not Parcelable, unlike ProviderInfo and Telecom.
     */
    class InfectionDetails {

        var status: String? = null

        var observedDate: String? = null

        var updatedDate: String? = null

        var symptoms: String? = null

        var interventions: String? = null
    }
}
