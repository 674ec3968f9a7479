package com.drarato.compass.util.resources

/**
 * Provides colors by resource id.
 */

interface ColorProvider {
    /**
     * Implementations return a color int, such as Color.BLACK, for resId.
     */
    fun getColor(resId: Int): Int
}
