/*
 * Holds an optional comment string and carries it through a Parcel by writing and reading its
 * single nullable field.
 */
package com.drarato.compass.notes.cards.common.commentview

import android.os.Parcel
import android.os.Parcelable

data class Comment(
    val value: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null value is written as null and comes back as null from createFromParcel.
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(source: Parcel) =
            Comment(source.readString())

        override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
    }
}
