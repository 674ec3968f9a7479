/*
 * Holds one signed note's summary as a data class that can travel through an Android Parcel.
 * writeToParcel writes all thirteen constructor properties in constructor order, storing booleans
 * as 1 or 0 ints. CREATOR reads them back in that same order. Adding, removing or reordering a
 * property therefore means changing both methods together. getProviderFullName builds a display
 * name from the prefix and the first and last names.
 */
package com.drarato.compass.network.response.patientdetail

import android.os.Parcel
import android.os.Parcelable
import app.common.util.extensions.isNotNullNotEmpty

data class SignedNoteSummaries(
    var docName: String? = null,
    var docType: String? = null,
    var firstName: String? = null,
    var id: Long = 0,
    var lastName: String? = null,
    var visitDate: String? = null,
    var clinicId: String? = null,
    var providerPrefix: String? = null,
    var documentTypeId: Int = 0,
    var isEditable: Boolean = false,
    var hasHistory: Boolean = false,
    var isProviderHubNote: Boolean = false,
    var isLegacy: Boolean = false
) : Parcelable {
    /**
     * Adds the prefix and a space only when providerPrefix passes isNotNullNotEmpty, then always
     * adds firstName, a space and lastName. For example, "Dr", "Ann" and "Lee" give "Dr Ann Lee".
     */
    fun getProviderFullName(): String {
        val builder = StringBuilder()
        if (providerPrefix.isNotNullNotEmpty()) {
            builder.append(providerPrefix).append(" ")
        }
        builder.append(firstName).append(" ").append(lastName)
        return builder.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(docName)
        dest.writeString(docType)
        dest.writeString(firstName)
        dest.writeLong(id)
        dest.writeString(lastName)
        dest.writeString(visitDate)
        dest.writeString(clinicId)
        dest.writeString(providerPrefix)

        dest.writeInt(documentTypeId)

        // Each boolean becomes a 1 or 0 int, because createFromParcel turns any non-zero int back
        // into true.
        dest.writeInt(if (isEditable) 1 else 0)
        dest.writeInt(if (hasHistory) 1 else 0)
        dest.writeInt(if (isProviderHubNote) 1 else 0)
        dest.writeInt(if (isLegacy) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SignedNoteSummaries> = object : Parcelable.Creator<SignedNoteSummaries> {
            // Reads values in exactly the order writeToParcel wrote them; any mismatch would shift
            // every later value into the wrong property.
            override fun createFromParcel(`in`: Parcel): SignedNoteSummaries {
                return SignedNoteSummaries(
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readLong(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<SignedNoteSummaries?> {
                return arrayOfNulls(size)
            }
        }
    }
}
