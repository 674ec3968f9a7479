package com.drarato.compass.network.response

/**
 * Base envelope; each subclass shown adds its own typed returnObject.
 */
open class CompassResponse {

    /**
     * Return Code
     */
    var returnCode: Int? = null

    /**
     * Return Exception
     */
    var returnException: Any? = null

    /**
     * Return Message
     */
    var returnMessage: String? = null
}
