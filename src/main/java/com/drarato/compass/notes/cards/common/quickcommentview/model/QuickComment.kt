/*
 * Top-level quick-comment set that parcels its id, title, default selector, default strings and
 * assessment groups, and writes each group's full nested record inline. The reader rebuilds the
 * groups in written order, so the whole tree of groups, subgroups and choices round-trips through
 * one Parcel in a single pass.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class QuickComment(
    val quickCommentsGroupID: String?,
    val title: String?,
    val defaultSelector: String?,
    val defaults: List<String>,
    val commentGroups: List<AssessmentGroup>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quickCommentsGroupID)
        parcel.writeString(title)
        parcel.writeString(defaultSelector)
        // writeStringList stores its own length prefix, so no separate count is written for
        // defaults.
        parcel.writeStringList(defaults)
        parcel.writeInt(commentGroups.size)
        for (group in commentGroups) {
            group.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuickComment> {
            override fun createFromParcel(parcel: Parcel): QuickComment {
                val quickCommentsGroupID = parcel.readString()
                val title = parcel.readString()
                val defaultSelector = parcel.readString()
                // defaults is written non-null, so createStringArrayList returns a list and the !!
                // holds, and an empty list comes back empty.
                val defaults = parcel.createStringArrayList()!!
                val size = parcel.readInt()
                val commentGroups = ArrayList<AssessmentGroup>(size)
                for (i in 0 until size) {
                    commentGroups.add(AssessmentGroup.CREATOR.createFromParcel(parcel))
                }
                return QuickComment(quickCommentsGroupID, title, defaultSelector, defaults, commentGroups)
            }

            override fun newArray(size: Int): Array<QuickComment?> = arrayOfNulls(size)
        }
    }
}
