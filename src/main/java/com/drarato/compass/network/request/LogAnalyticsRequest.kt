/*
 * Builds an analytics event made of a name and a map of string key-value pairs, sent as a JSON
 * object under "eventData". The Builder collects both, and build copies them into the request
 * through its private constructor.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import java.util.HashMap

/**
 * The request for logAnalytics
 */

class LogAnalyticsRequest private constructor(builder: LogAnalyticsRequest.Builder) {
    // Properties for request
    @SerializedName("name")
    @Json(name = "name")
    private val name: String?
    @SerializedName("eventData")
    @Json(name = "eventData")
    private val eventData: HashMap<String, String>?

    init {
        this.name = builder.name
        // Only the map reference is stored. Entries added later to the same HashMap therefore
        // still appear in this request when it is serialized.
        this.eventData = builder.eventData
    }

    class Builder {
        // Builder properties
        var name: String? = null
        var eventData: HashMap<String, String>? = null

        fun build(): LogAnalyticsRequest {
            return LogAnalyticsRequest(
                this
            )
        }

        fun name(name: String?): LogAnalyticsRequest.Builder {
            this.name = name
            return this
        }

        fun eventData(eventData: HashMap<String, String>?): LogAnalyticsRequest.Builder {
            this.eventData = eventData
            return this
        }

    }
}
