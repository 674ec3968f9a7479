/*
 * Root check built from three signals: test-keys in the build tags, an su file at known paths, and
 * whether which finds su; isRooted returns true if any one holds. decodeJwtPayload returns the
 * Base64-decoded middle segment of a dot-separated token as UTF-8 text.
 */
package com.drarato.compass.util

import android.os.Build
import android.util.Base64
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {

    private fun checkWhichSu(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val `in` = BufferedReader(InputStreamReader(process.inputStream))
            // Only the first output line matters, since any output means which found su; if the
            // command cannot run, the exception is caught and counts as not found.
            val line: String? = `in`.readLine()
            process.destroy()
            line != null
        } catch (t: Exception) {
            if (process != null) process.destroy()
            false
        }
    }

    private fun hasSuBinaryFile(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )
        // The loop stops at the first path that exists, so the order of the list affects speed but
        // not the result.
        for (path in paths) {
            val file = File(path)
            if (file.exists()) return true
        }
        return false
    }

    private fun hasTestKeys(): Boolean {
        val tags: String? = Build.TAGS
        return tags != null && tags.contains("test-keys")
    }

    @JvmStatic
    fun decodeJwtPayload(ticket: String?): String {
        if (ticket == null) {
            return ""
        }

        val parts = ticket.split(".")
        // Example: "a.b.c" splits into three parts, and parts[1] is "b"; input with no dot gives
        // one part and returns an empty string.
        return if (parts.size > 1) {
            try {
                val partAsBytes = parts[1].toByteArray(Charsets.UTF_8)
                String(Base64.decode(partAsBytes, Base64.DEFAULT), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException(e)
            }
        } else ""
    }

    @JvmStatic
    fun isRooted(): Boolean {
        // The emulator check runs but does not count towards the result
        isEmulator()
        // The || operators short-circuit, so the process spawned in checkWhichSu runs only when
        // the tag check and the file check both fail.
        return hasTestKeys() || hasSuBinaryFile() || checkWhichSu()
    }

    private fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("generic_x86_arm")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
    }
}
