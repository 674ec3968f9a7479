/*
 * Parcels the API form of a subgroup with the same layout as AssessmentSubGroup (id, title, flag,
 * choice count, then choices), except that id and title may be null and read back as null.
 * subGroupId is the only var among these models, so it can be reassigned after construction, which
 * also changes this data class's equals and hashCode.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlin.jvm.JvmField

data class AssessmentSubGroupApi(
    var subGroupId: String? = null,
    val title: String? = null,
    val isMutuallyExclusive: Boolean,
    val choices: List<AssessmentChoiceApi>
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
        val CREATOR = object : Parcelable.Creator<AssessmentSubGroupApi> {
            override fun createFromParcel(parcel: Parcel): AssessmentSubGroupApi {
                val subGroupId = parcel.readString()
                val title = parcel.readString()
                val isMutuallyExclusive = parcel.readInt() != 0
                val size = parcel.readInt()
                val choices = ArrayList<AssessmentChoiceApi>(size)
                for (i in 0 until size) {
                    // parcelableCreator is called on each pass of the loop and resolves
                    // AssessmentChoiceApi's CREATOR by reflection.
                    choices.add(parcelableCreator<AssessmentChoiceApi>().createFromParcel(parcel))
                }
                return AssessmentSubGroupApi(subGroupId, title, isMutuallyExclusive, choices)
            }

            override fun newArray(size: Int): Array<AssessmentSubGroupApi?> = arrayOfNulls(size)
        }
    }
}
