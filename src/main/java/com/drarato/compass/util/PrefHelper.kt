package com.drarato.compass.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.drarato.compass.ui.custom.fingerprint.FingerprintCredential
import org.json.JSONObject

/**
 * Single-constant enum used as a process-wide singleton; call initialize before reading or
 * writing.
 */
enum class PrefHelper {
    PREF_HELPER_INSTANCE;

    /**
     * Null until initialize runs; until then reads return their defaults and writes do nothing.
     */
    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences("Compass.pref", Context.MODE_PRIVATE)
    }

    /**
     * Provides public access to boolean read preferences
     * For private/specific preference, a dedicated public
     * accessor is recommended!
     *
     * @param key preference key name
     * @return boolean value or default false
     */
    fun readBoolean(key: String?): Boolean {
        return prefs?.getBoolean(key, false) ?: false
    }

    /**
     * Write access for booleans
     *
     * @param key  preference key name
     * @param value new pref value
     */
    fun writeBoolean(key: String?, value: Boolean) {
        prefs?.let {
            val editor = it.edit()
            editor?.putBoolean(key, value)
            editor?.apply()
        }
    }

    /**
     * Provides read access to Integer preferences
     *
     * @param key preference key name
     * @return integer value or 0
     */
    fun readInt(key: String?): Int {
        return prefs?.getInt(key, 0) ?: 0
    }

    /**
     * Write access for integers
     *
     * @param key  preference key name
     * @param value new pref value
     */
    fun writeInt(key: String?, value: Int) {
        prefs?.let {
            val editor = it.edit()
            editor.putInt(key, value)
            editor.apply()
        }
    }

    // ================================== storage read/write preferences ===================================

    /**
     * Test if the maintenance mode is active or
     * not.
     *
     * @return true/false for active/not active
     */
    fun isMaintenanceActive(): Boolean {
        // An unset key reads as false, so maintenance is off by default.
        return readBoolean("Maintenance.active")
    }

    fun setMaintenanceActive(active: Boolean) {
        writeBoolean("Maintenance.active", active)
    }

    fun getFingerprintCredentials(): MutableMap<String, FingerprintCredential> {
        val returnMap = HashMap<String, FingerprintCredential>()
        try {
            prefs?.let {
                // A missing key falls back to an empty JSON object, giving an empty map.
                val jsonString = it.getString("fingerprint_user_credential_map", JSONObject().toString())
                val jsonObject = JSONObject(jsonString)
                val keysItr = jsonObject.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    val value = jsonObject[key]
                    val credential = Gson().fromJson(value.toString(), FingerprintCredential::class.java)
                    returnMap[key] = credential
                }
            }
        } catch (e: Exception) {
            // Any parse failure is reported, and the entries read before it are still returned.
            CrashlyticsLogger.recordException(Exception("Error while reading user fingerprint credentials: $e"))
        }
        return returnMap
    }

    /**
     * Replaces the whole stored map rather than merging entries into it.
     */
    fun saveFingerprintCredentials(credentialMap: Map<String, FingerprintCredential>?) {
        prefs?.let {
            val editor = it.edit()
            try {
                editor?.putString("fingerprint_user_credential_map", Gson().toJson(credentialMap))
                // commit writes synchronously, so the credentials are stored before this returns.
                editor?.commit()
            } catch (e: Exception) {
                CrashlyticsLogger.recordException(Exception("Error while writing user fingerprint credentials: $e"))
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): PrefHelper {
            return PREF_HELPER_INSTANCE
        }
    }
}
