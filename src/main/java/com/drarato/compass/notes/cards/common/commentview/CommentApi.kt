/*
 * Parcelable holder for a mutable, nullable comment string, written to a Parcel the same way as
 * Comment; toComment turns it into the immutable Comment.
 */
package com.drarato.compass.notes.cards.common.commentview

import android.os.Parcel
import android.os.Parcelable

data class CommentApi(
    var value: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentApi> {
        override fun createFromParcel(parcel: Parcel): CommentApi {
            // Reads the one string that writeToParcel writes, so both must change together if
            // fields are added.
            return CommentApi(parcel.readString())
        }

        override fun newArray(size: Int): Array<CommentApi?> {
            return arrayOfNulls(size)
        }
    }
}
