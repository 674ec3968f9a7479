/*
 * Carries one subgroup (id, title, exclusivity flag and ordered choices) through a Parcel.
 * AssessmentGroup calls it inline, so its record sits inside the parent's stream. The choice count
 * is written before the choice records, and the reader takes exactly that many AssessmentChoice
 * records before the parent continues.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class AssessmentSubGroup(
    val subGroupId: String,
    val title: String,
    val isMutuallyExclusive: Boolean,
    val choices: List<AssessmentChoice>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subGroupId)
        parcel.writeString(title)
        parcel.writeInt(if (isMutuallyExclusive) 1 else 0)
        parcel.writeInt(choices.size)
        for (choice in choices) {
            choice.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentSubGroup> {
            override fun createFromParcel(parcel: Parcel): AssessmentSubGroup {
                // Both strings are written non-null, so these !! assertions hold for parcels made
                // by writeToParcel, and a null here throws.
                val subGroupId = parcel.readString()!!
                val title = parcel.readString()!!
                val isMutuallyExclusive = parcel.readInt() != 0
                val size = parcel.readInt()
                val choices = ArrayList<AssessmentChoice>(size)
                for (i in 0 until size) {
                    choices.add(AssessmentChoice.CREATOR.createFromParcel(parcel))
                }
                return AssessmentSubGroup(subGroupId, title, isMutuallyExclusive, choices)
            }

            // newArray lets Parcel build typed arrays of subgroups whose slots start null.
            override fun newArray(size: Int): Array<AssessmentSubGroup?> = arrayOfNulls(size)
        }
    }
}
