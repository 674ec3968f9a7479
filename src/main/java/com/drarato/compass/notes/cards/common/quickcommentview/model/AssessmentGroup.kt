/*
 * Carries one assessment group (an id, an optional title, an exclusivity flag, ordered subgroups
 * and an optional wnl choice) through an Android Parcel. writeToParcel and CREATOR must visit the
 * fields in the same order, and each nested subgroup and choice writes and reads its own record
 * inline in the same stream.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class AssessmentGroup(
    val groupId: String,
    val title: String? = null,
    val isMutuallyExclusive: Boolean = false,
    val subGroups: List<AssessmentSubGroup>,
    val wnl: AssessmentChoice? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(title)
        parcel.writeInt(if (isMutuallyExclusive) 1 else 0)
        // The count tells the reader how many subgroup records follow; zero writes none and yields
        // an empty list.
        parcel.writeInt(subGroups.size)
        for (subGroup in subGroups) {
            subGroup.writeToParcel(parcel, flags)
        }
        // A 1/0 flag comes before wnl so the reader knows whether a choice record follows.
        parcel.writeInt(if (wnl == null) 0 else 1)
        wnl?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentGroup> {
            override fun createFromParcel(parcel: Parcel): AssessmentGroup {
                val groupId = parcel.readString()!!
                val title = parcel.readString()
                val isMutuallyExclusive = parcel.readInt() != 0
                val size = parcel.readInt()
                val subGroups = ArrayList<AssessmentSubGroup>(size)
                for (i in 0 until size) {
                    subGroups.add(AssessmentSubGroup.CREATOR.createFromParcel(parcel))
                }
                val wnl = if (parcel.readInt() == 0) null else AssessmentChoice.CREATOR.createFromParcel(parcel)
                return AssessmentGroup(groupId, title, isMutuallyExclusive, subGroups, wnl)
            }

            override fun newArray(size: Int): Array<AssessmentGroup?> = arrayOfNulls(size)
        }
    }
}
