/*
 * Carries a nullable reply object with version and content strings, and both classes are open so
 * they can be subclassed.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * WhatsNewResponse model class
 */
open class WhatsNewResponse : CompassResponse() {
    open var returnObject: ReturnObject? = null

    open class ReturnObject {
        var version: String? = null
        var content: String? = null
    }
}
