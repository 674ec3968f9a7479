package com.drarato.compass.util.resources

import android.content.Context
import android.graphics.Color
import java.lang.ref.WeakReference

/**
 * Default ColorProvider. Converts Context to WeakReference to avoid inadvertent leaks.
 */

class ContextColorProvider(context: Context) : ColorProvider {

    private val contextRef = WeakReference<Context>(context)

    override fun getColor(resId: Int): Int {
        // Once the Context has been collected, Color.BLACK is returned.
        return contextRef.get()?.run {
            this.getColor(resId)
        } ?: Color.BLACK
    }

}
