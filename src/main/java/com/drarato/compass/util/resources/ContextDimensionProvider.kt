package com.drarato.compass.util.resources

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Convenience class for extracting Dimensions from a Context.
 * Converts Context to WeakReference and provides default values to avoid inadvertent leaks and exceptions.
 */

class ContextDimensionProvider(context: Context) : DimensionProvider {
    private val contextRef = WeakReference<Context>(context)

    override fun getDimenPixelSize(resId: Int, defaultValue: Int): Int {
        return contextRef.get()?.run {
            // defaultValue is returned only once the Context has been collected; otherwise resId
            // is resolved by the Context's Resources.
            resources?.getDimensionPixelSize(resId)
        } ?: defaultValue
    }
}
