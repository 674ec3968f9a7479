package com.drarato.compass.application.pushnotifications

/**
 * Told when an unregistration has finished, whether or not the server call succeeded.
 */
interface RegistrationCallback {
    fun onComplete()
}
