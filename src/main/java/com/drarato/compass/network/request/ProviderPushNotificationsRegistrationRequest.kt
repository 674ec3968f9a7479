/*
 * Sends a push notification registration token together with the provider's id. The fields are
 * keyed for both Gson and Moshi and filled from a Builder through a private constructor.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request for Registration of Push notifications for a provider
 */

class ProviderPushNotificationsRegistrationRequest private constructor(builder: ProviderPushNotificationsRegistrationRequest.Builder) {
    // Properties for request
    @SerializedName("registrationToken")
    @Json(name = "registrationToken")
    private val registrationToken: String?
    @SerializedName("providerMasterID")
    @Json(name = "providerMasterID")
    private val providerMasterId: Long?

    init {
        this.registrationToken = builder.registrationToken
        // The JSON key is "providerMasterID" with a capital ID, while the Kotlin property is
        // providerMasterId. The annotations, not the property name, decide the key that is
        // serialized.
        this.providerMasterId = builder.providerMasterID
    }

    class Builder {
        // Builder properties
        var registrationToken: String? = null
        var providerMasterID: Long? = null

        fun build(): ProviderPushNotificationsRegistrationRequest {
            return ProviderPushNotificationsRegistrationRequest(
                this
            )
        }

        fun registrationToken(registrationToken: String?): ProviderPushNotificationsRegistrationRequest.Builder {
            this.registrationToken = registrationToken
            return this
        }

        /**
         * The setter is spelled with Id, but it writes the builder property spelled
         * providerMasterID, which init then reads.
         */
        fun providerMasterId(providerMasterID: Long?): ProviderPushNotificationsRegistrationRequest.Builder {
            this.providerMasterID = providerMasterID
            return this
        }
    }
}
