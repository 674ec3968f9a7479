/*
 * Parcelable API model for a quick-comment set with an optional group id, title, default selector,
 * defaults list and comment groups. writeToParcel and createFromParcel must read and write the
 * fields in the same order.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

import android.os.Parcel
import android.os.Parcelable

data class QuickCommentApi(
    val quickCommentsGroupID: String? = null,
    val title: String,
    val defaultSelector: String,
    val defaults: List<String>,
    val commentGroups: List<AssessmentGroupApi>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(quickCommentsGroupID)
            writeString(title)
            writeString(defaultSelector)
            writeStringList(defaults)
            // The count prefix tells the reader how many groups follow; for example, two groups
            // write 2 and then both group bodies.
            writeInt(commentGroups.size)
            commentGroups.forEach { it.writeToParcel(this, flags) }
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuickCommentApi> {
        /**
         * The !! calls hold because title and defaultSelector are non-null when written. Each
         * group read relies on AssessmentGroupApi.CREATOR consuming exactly what its writeToParcel
         * wrote.
         */
        override fun createFromParcel(parcel: Parcel) = QuickCommentApi(
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            ArrayList<AssessmentGroupApi>().apply {
                repeat(parcel.readInt()) {
                    add(AssessmentGroupApi.CREATOR.createFromParcel(parcel))
                }
            }

        )
        override fun newArray(size: Int): Array<QuickCommentApi?> = arrayOfNulls(size)
    }
}
