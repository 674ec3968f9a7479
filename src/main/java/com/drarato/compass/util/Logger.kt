/*
 * Static helpers log to Logcat only in debug builds, and an instance appends labelled lines to
 * APILogs.txt through a TextFileWriter. logException and info both route through logFailure.
 */
package com.drarato.compass.util

import android.util.Log
import com.drarato.compass.BuildConfig
import com.drarato.compass.filestorage.TextFileWriter

@Suppress("UNUSED")
class Logger(private val fileManager: TextFileWriter) {

    /**
     * Formats the line as "label: message", for example "GET: 200". A null label or message
     * appears as the text null.
     */
    fun appendLine(label: String?, message: String?) {
        val text = String.format("%s: %s", label, message)

        fileManager.writeText("APILogs.txt", text)
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun logException(tag: String?, exception: Exception) {
            // Only the exception message is logged, without the stack trace, because logFailure
            // receives no error.
            logFailure(tag, exception.message)
        }

        @JvmStatic
        @JvmOverloads
        fun logFailure(tag: String?, message: String?, error: Throwable? = null) {

            // Nothing is logged in release builds. Without an error the message goes out at the
            // wtf level; with one, it goes out at error level together with the throwable.
            if (BuildConfig.DEBUG) {
                if (error == null)
                    Log.wtf(tag, message)
                else
                    Log.e(tag, message, error)
            }
        }

        /**
         * Debug-only logging.
         */
        @JvmStatic
        @JvmOverloads
        fun debug(tag: String?, message: String) {
            if (BuildConfig.DEBUG) {
                Log.d(tag, message)
            }
        }

        /**
         * Warning-type messages.
         */
        @JvmStatic
        @JvmOverloads
        fun warn(tag: String?, message: String?, exception: Throwable?) {
            if (BuildConfig.DEBUG) {
                Log.w(tag, message, exception)
            }
        }

        /**
         * Info-type messages.
         */
        @JvmStatic
        @JvmOverloads
        fun info(tag: String?, message: String?) {
            logFailure(tag, message)
        }
    }
}
