/*
 * Holds app-wide boolean feature switches in a Properties map: load reads default values from a
 * raw resource, updateFromSignIn overlays values from the sign-in response, and isFeatureEnabled
 * answers lookups. The flag list from sign-in is also kept so saveToBundle and restoreFromBundle
 * can carry it through a Bundle and rebuild the overrides. load must run before the overlay steps,
 * because it clears the map, while the later calls only add or overwrite keys.
 */
package com.drarato.compass.application

import android.content.Context
import android.os.Bundle
import com.drarato.compass.R
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.network.response.onboarding.SignInResponse
import com.drarato.compass.util.CrashlyticsLogger
import java.io.InputStream
import java.util.Properties

object FeatureFlags {
    private var featureProperties = Properties()
    /**
     * Last flag list applied from sign-in or restored from a Bundle.
     */
    private var featureFlags: List<SignInResponse.FeatureFlag>? = ArrayList()

    @JvmStatic
    fun load(context: Context) {
        val resources = context.resources
        val inputStream = resources.openRawResource(R.raw.feature_flags_config)
        loadProperties(inputStream, featureProperties)
    }

    @JvmStatic
    fun saveToBundle(bundle: Bundle) {
        bundle.putParcelableArrayList("BUNDLE_FEATURE_FLAGS", featureFlags as ArrayList<SignInResponse.FeatureFlag>?)
    }

    @JvmStatic
    fun restoreFromBundle(bundle: Bundle) {
        // Reads the list written by saveToBundle under the same key.
        featureFlags = bundle.getParcelableArrayList("BUNDLE_FEATURE_FLAGS")
        // Restored values are added on top of whatever load already put in the map.
        featureProperties.putAll(toProperties(featureFlags as ArrayList<SignInResponse.FeatureFlag>))
    }

    private fun loadProperties(inputStream: InputStream, properties: Properties) {
        try {
            // Clearing first means a second load discards any sign-in overrides.
            properties.clear()
            properties.load(inputStream)
            inputStream.close()
        } catch (exception: Exception) {
            // A failed read is logged and leaves the map empty, so every flag reads as false.
            CrashlyticsLogger.recordException(exception)
            exception.printStackTrace()
        }
    }

    // Update feature flags from Sign-in API's Response
    @JvmStatic
    fun updateFromSignIn(signInResponseObject: SignInResponse.SignInResponseObject) {

        // When this flag is on, sign-in values are not applied and the resource values stay in
        // force.
        if (isFeatureEnabled(FeatureFlag.SHOULD_IGNORE_FEATURE_FLAG.key)) return

        val signInFlags = signInResponseObject.featureFlags
        // A null list in the response keeps the previous list, whose values are then applied
        // again.
        if (signInFlags != null)
            featureFlags = signInFlags
        try {
            val signIn = featureFlags as ArrayList<SignInResponse.FeatureFlag>
            val signInProperties = toProperties(signIn)
            // Sign-in values overwrite resource values with the same key; other keys are kept.
            featureProperties.putAll(signInProperties)
        } catch (exception: Exception) {
            CrashlyticsLogger.recordException(exception)
            exception.printStackTrace()
        }
    }

    @JvmStatic
    fun isFeatureEnabled(featureId: String?) = featureProperties.getProperty(featureId, "false").toBoolean()

    private fun toProperties(featureFlags: ArrayList<SignInResponse.FeatureFlag>): Properties {
        return Properties().apply {
            for (flag in featureFlags)
                // Keys are flag names and values the text true or false, the form isFeatureEnabled
                // parses.
                this[flag.name] = flag.isEnabled.toString()
        }
    }
}
