/*
 * Lets Logger write text to a named file without knowing how it is stored.
 */
package com.drarato.compass.filestorage

interface TextFileWriter {
    fun writeText(fileName: String, text: String)
}
