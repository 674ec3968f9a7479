/*
 * Models the sign-in reply as a nullable object with a provider id, user and practice names, token
 * fields, EULA state, nested application settings and a list of feature flags. FeatureFlag is
 * Parcelable, and its writer and reader must walk the same int layout for isEnabled, or later
 * values in the parcel are misread.
 */
package com.drarato.compass.network.response.onboarding

import android.os.Parcel
import android.os.Parcelable
import com.drarato.compass.network.response.CompassResponse

/**
 * SignInResponse model class
 */
open class SignInResponse : CompassResponse() {

    open var returnObject: SignInResponseObject? = null

    /**
     * Neither property has a default, so every construction must pass both values, even if they
     * are null.
     */
    data class FeatureFlag(
        var name: String?,
        var isEnabled: Boolean?
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            val enabled = isEnabled
            // A leading 0 marks a null flag; otherwise 1 is followed by the value
            if (enabled == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (enabled) 1 else 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FeatureFlag> {
            override fun createFromParcel(parcel: Parcel): FeatureFlag {
                return FeatureFlag(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<FeatureFlag?> {
                return arrayOfNulls(size)
            }
        }
    }

    open class SignInResponseObject {
        var providerID = 0L
        var userName: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var practiceName: String? = null
        var refreshToken: String? = null
        var tokenType: String? = null
        var accessToken: String? = null
        var expires: String? = null
        var expiresIn: Int? = null
        var hasAcceptedEULA: Boolean? = null
        var applicationSettings: ApplicationSettingsResponse? = null
        var featureFlags: ArrayList<FeatureFlag>? = null
    }
}
