/*
 * Has the same shape as ManageMedsErxResponse: a nullable reply object holding one nullable
 * iFrameUrl string.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * PendingErxResponse model class
 */
class PendingErxResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var iFrameUrl: String? = null
    }
}
