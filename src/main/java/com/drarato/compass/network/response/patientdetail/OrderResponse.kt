/*
 * Holds one order's summary, dose, frequency, duration and route as nullable strings. It
 * implements Parcelable by hand, so it can be placed in an Android Bundle or Intent.
 */
package com.drarato.compass.network.response.patientdetail

import android.os.Parcel
import android.os.Parcelable

data class OrderResponse(
    var summary: String?  = null,
    var dose: String? = null,
    var doseFrequency: String? = null,
    var duration: String? = null,
    var route: String? = null
):Parcelable {

    override fun describeContents() = 0

    /**
     * Writes the five strings in a fixed order. createFromParcel must read them back in that same
     * order, or values land in the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(summary)
        out.writeString(dose)
        out.writeString(doseFrequency)
        out.writeString(duration)
        out.writeString(route)

    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<OrderResponse> {
        override fun createFromParcel(parcel: Parcel) = OrderResponse(
            summary = parcel.readString(),
                dose = parcel.readString(),
                doseFrequency = parcel.readString(),
            duration = parcel.readString(),
            route = parcel.readString())
        /**
         * Returns an array of nulls of the requested size, as the creator contract requires.
         */
        override fun newArray(size: Int): Array<OrderResponse?>
                = arrayOfNulls(size)
        }
}
