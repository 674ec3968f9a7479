/*
 * Holds two nullable strings whose JSON keys are fixed for both Gson and Moshi, so either parser
 * maps them alike.
 */
package com.drarato.compass.network.response.onboarding

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class AccessToken {
    @SerializedName("Permissions")
    @Json(name = "Permissions")
    var permissions: String? = null

    @SerializedName("ProviderFeatureIDs")
    @Json(name = "ProviderFeatureIDs")
    var providerFeatureIds: String? = null
}
