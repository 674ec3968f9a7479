/*
 * Carries a nullable reply object with a whats-new id and an acknowledged flag, which default to 0
 * and false when constructed.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * WhatsNewAcknowledgedResponse model class
 */
class WhatsNewAcknowledgedResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var whatsNewID: Int? = 0
        var acknowledged: Boolean? = false
    }
}
