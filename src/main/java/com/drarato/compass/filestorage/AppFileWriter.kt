/*
 * Appends lines of text to a named file in the app's external files directory and creates the file
 * when it is absent. I/O, null and security failures are logged rather than thrown, so the caller
 * never learns that a write failed.
 */
package com.drarato.compass.filestorage

import android.content.Context
import com.drarato.compass.util.Logger
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class AppFileWriter(private val context: Context) : TextFileWriter {

    override fun writeText(fileName: String, text: String) {

        try {
            val logFile = File(context.getExternalFilesDir(null), fileName)
            if (!logFile.exists())
                logFile.createNewFile()

            // FileWriter is opened in append mode, so earlier lines are kept; use closes the
            // writer even if an append throws.
            BufferedWriter(FileWriter(logFile, true)).use { writer ->
                writer.append(text)
                writer.append("\n\r")
                writer.flush()
            }
        } catch (e: IOException) {
            Logger.logException("FileManager", e)
        }
        catch (e: NullPointerException) {
            Logger.logException("FileManager", e)
        }
        catch (e: SecurityException) {
            Logger.logException("FileManager", e)
        }

    }
}
