package com.drarato.compass.util.resources

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

/**
 * Interface for extracting strings and string arrays by resource id.
 */

interface StringProvider {
    fun getString(@StringRes resId: Int): String
    /**
     * An implementation may return an empty array when the resource can't be read.
     */
    fun getStringArray(@ArrayRes resId: Int): Array<String>
}
