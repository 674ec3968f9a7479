/*
 * Models a notification banner reply as a nullable list of entries, each carrying an id, an
 * acknowledged flag and a message text.
 */
package com.drarato.compass.network.response.notificationbanner

import com.drarato.compass.network.response.CompassResponse

/**
 * Model class for Notification banner response
 */
open class NotificationBannerResponse : CompassResponse() {
    open var returnObject: List<ReturnObject>? = null

    data class ReturnObject(
        var id: Int? = 0,
        var acknowledged: Boolean? = false,
        var notificationMessage: String? = null
    )
}
