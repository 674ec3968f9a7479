/*
 * Carries an optional admission/discharge date and discharge diagnosis and parcels both strings in
 * declaration order.
 */
package com.drarato.compass.ui.patientdetails.model

import android.os.Parcel
import android.os.Parcelable

data class AutoPopulateModel(
    val admissionDischargeDate: String? = null,
    val dischargeDiagnosis: String? = null,

    ): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(admissionDischargeDate)
        out.writeString(dischargeDiagnosis)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AutoPopulateModel> {
        override fun createFromParcel(parcel: Parcel): AutoPopulateModel {
            return AutoPopulateModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<AutoPopulateModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * isChecked sits outside the constructor, so it is left out of equals, hashCode, copy and the
     * parcel; an instance recreated from a parcel starts unchecked.
     */
    private var _isChecked = false
    var isChecked: Boolean
        get() = _isChecked
        set(value) {
            _isChecked = value
        }

}
