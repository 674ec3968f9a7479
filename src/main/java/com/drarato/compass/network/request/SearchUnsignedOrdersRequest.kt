/*
 * Wraps one optional search query string as a request body, built through the Builder and exposed
 * only by Gson or Moshi serialization of its private field.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class SearchUnsignedOrdersRequest private constructor(builder: Builder) {
    @Json(name = "searchQuery")
    @field:SerializedName("searchQuery")
    private val searchQuery: String? = builder.searchQuery

    class Builder {
        var searchQuery: String? = null

        fun build() = SearchUnsignedOrdersRequest(this)

        fun searchQuery(value: String?) = apply { this.searchQuery = value }
    }
}
