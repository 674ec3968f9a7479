package com.drarato.compass.util.resources

import androidx.annotation.DimenRes

/**
 * Provides dimension pixel sizes, returning defaultValue when they can't be resolved.
 */
interface DimensionProvider {
    /**
     * defaultValue is 0 unless given, so callers may omit it where zero pixels is acceptable.
     */
    fun getDimenPixelSize(@DimenRes resId: Int, defaultValue: Int = 0): Int
}
