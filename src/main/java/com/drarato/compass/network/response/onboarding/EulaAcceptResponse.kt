/*
 * Carries a nullable Boolean returnObject as the reply's result value.
 */
package com.drarato.compass.network.response.onboarding

import com.drarato.compass.network.response.CompassResponse

/**
 * EulaAcceptResponse model class
 */
class EulaAcceptResponse : CompassResponse() {
    var returnObject: Boolean? = null
}
