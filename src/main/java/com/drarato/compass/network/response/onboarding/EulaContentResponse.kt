/*
 * Carries a nullable reply object holding an id, the full text and a summary text, and any of
 * these may be null.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * EulaContentResponse model class
 */
class EulaContentResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var id: Int? = null
        var eulaText: String? = null
        var eulaSummary: String? = null
    }
}
