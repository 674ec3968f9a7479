/*
 * Mirrors AssessmentGroup for the API model, where groupId and title may both be null, and parcels
 * it in the same field order: id, title, exclusivity flag, subgroup count and records, then a flag
 * and the optional wnl choice. Reading consumes fields exactly in that order, so adding or
 * reordering a field means changing writeToParcel and createFromParcel together.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlin.jvm.JvmField

data class AssessmentGroupApi(
    val groupId: String? = null,
    val title: String? = null,
    val isMutuallyExclusive: Boolean,
    val subGroups: List<AssessmentSubGroupApi>,
    val wnl: AssessmentChoiceApi? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(title)
        parcel.writeInt(if (isMutuallyExclusive) 1 else 0)
        parcel.writeInt(subGroups.size)
        for (subGroup in subGroups) {
            subGroup.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (wnl == null) 0 else 1)
        wnl?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentGroupApi> {
            override fun createFromParcel(parcel: Parcel): AssessmentGroupApi {
                // There is no !! here, so a null groupId passed to writeString reads back as null.
                val groupId = parcel.readString()
                val title = parcel.readString()
                val isMutuallyExclusive = parcel.readInt() != 0
                val size = parcel.readInt()
                val subGroups = ArrayList<AssessmentSubGroupApi>(size)
                for (i in 0 until size) {
                    subGroups.add(AssessmentSubGroupApi.CREATOR.createFromParcel(parcel))
                }
                // parcelableCreator finds AssessmentChoiceApi's CREATOR by reflection, and a 0
                // flag skips it and leaves wnl null.
                val wnl = if (parcel.readInt() == 0) null else parcelableCreator<AssessmentChoiceApi>().createFromParcel(parcel)
                return AssessmentGroupApi(groupId, title, isMutuallyExclusive, subGroups, wnl)
            }

            override fun newArray(size: Int): Array<AssessmentGroupApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
