/*
 * Carries a nullable reply object whose only field is a nullable iFrameUrl string.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * ManageMedsErxResponse model class
 */
class ManageMedsErxResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var iFrameUrl: String? = null
    }
}
