/*
 * Packs two optional integer ids and a list of integer ids into one request body. Each value is
 * set on the Builder, then build() copies all three into private fields serialized under identical
 * keys by Gson or Moshi.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class SignPendedOrdersRequest private constructor(builder: Builder) {
    @Json(name = "orderingProviderMasterId")
    @field:SerializedName("orderingProviderMasterId")
    private val orderingProviderMasterId: Int? = builder.orderingProviderMasterId

    /**
     * The list itself and each of its entries may be null; nothing here filters nulls or duplicate
     * ids.
     */
    @Json(name = "orderHeaderIds")
    @field:SerializedName("orderHeaderIds")
    private val orderHeaderIds: List<Int?>? = builder.orderHeaderIds

    @Json(name = "locationMasterId")
    @field:SerializedName("locationMasterId")
    private val locationMasterId: Int? = builder.locationMasterId

    class Builder {
        var orderingProviderMasterId: Int? = null
        var orderHeaderIds: List<Int?>? = null
        var locationMasterId: Int? = null

        fun build() = SignPendedOrdersRequest(this)

        /**
         * Takes Int? so a caller can clear a value set earlier by passing null.
         */
        fun orderingProviderMasterId(value: Int?) = apply { this.orderingProviderMasterId = value }
        fun orderHeaderIds(value: List<Int?>?) = apply { this.orderHeaderIds = value }
        fun locationMasterId(value: Int?) = apply { this.locationMasterId = value }
    }
}
