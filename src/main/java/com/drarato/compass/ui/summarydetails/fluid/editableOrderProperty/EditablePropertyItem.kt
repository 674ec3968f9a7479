/*
 * Parcelable row model for one editable order property, written to and read from a Parcel by hand.
 * writeToParcel and createFromParcel must handle the fields in the same order. The two nullable
 * numbers each get an int presence flag before their value. Strings and string lists use the
 * Parcel's own null handling.
 */
package com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty

import android.os.Parcel
import android.os.Parcelable

data class EditablePropertyItem(
    val name: String,
    var value: String?,
    val units: String?,
    val isEditable: Boolean?,
    val editablePropertyId: Int?,
    val fhirResourceID: String?,
    val warnings: List<String>?,
    val errors: List<String>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(units)
        // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
        if (isEditable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isEditable) 1 else 0)
        }
        if (editablePropertyId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(editablePropertyId)
        }
        parcel.writeString(fhirResourceID)
        parcel.writeStringList(warnings)
        parcel.writeStringList(errors)
    }

    override fun describeContents(): Int {
        // Zero means the contents hold no file descriptors.
        return 0
    }

    /**
     * Named CREATOR because the Parcelable machinery looks for a creator under that name.
     */
    companion object CREATOR : Parcelable.Creator<EditablePropertyItem> {
        override fun createFromParcel(parcel: Parcel): EditablePropertyItem {
            // Reads fields in exactly the write order. For example, isEditable = false is written
            // as 1 then 0 and read back as false, while null is written as a single 0 and read
            // back as null.
            return EditablePropertyItem(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<EditablePropertyItem?> {
            return arrayOfNulls(size)
        }
    }

}
