package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * The web page where a user recovers a forgotten user name or password.
 */
class ForgotResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var url: String? = null
    }
}
