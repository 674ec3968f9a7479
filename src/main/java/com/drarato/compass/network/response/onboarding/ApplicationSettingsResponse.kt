/*
 * Carries five nullable service settings strings and makes them Parcelable so they can be passed
 * between Android components. writeToParcel writes the strings in declaration order, and CREATOR
 * reads them back in that same order into the constructor's positional parameters.
 */
package com.drarato.compass.network.response.onboarding

import android.os.Parcel
import android.os.Parcelable
import com.drarato.compass.network.response.CompassResponse

/**
 * ApplicationSettingsResponse model class
 */
data class ApplicationSettingsResponse(
    var brightcoveServiceBaseUrl: String? = null,
    var brightcoveAccountID: String? = null,
    var brightcovePolicyKey: String? = null,
    var playListID: String? = null,
    var serviceHubURL: String? = null
) : CompassResponse(), Parcelable {

    /**
     * This write order must match the read order in createFromParcel, so a new field has to be
     * appended in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brightcoveServiceBaseUrl)
        parcel.writeString(brightcoveAccountID)
        parcel.writeString(brightcovePolicyKey)
        parcel.writeString(playListID)
        parcel.writeString(serviceHubURL)
    }

    override fun describeContents(): Int {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApplicationSettingsResponse> {
        override fun createFromParcel(parcel: Parcel): ApplicationSettingsResponse {
            return ApplicationSettingsResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ApplicationSettingsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
