/*
 * Supplies drawables from a Context held only through a weak reference, so the provider does not
 * keep that Context alive. Once the Context is collected, getDrawable returns null.
 */
package com.drarato.compass.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

// Helper class that wraps ContextCompat.getDrawable behind a DrawableProvider interface.
internal class ContextDrawableProvider(context: Context) : DrawableProvider {
    private val contextRef: WeakReference<Context> = WeakReference(context)

    override fun getDrawable(@DrawableRes resourceId: Int): Drawable? {

        val context = contextRef.get()

        return if (context == null) {
            null
        } else {
            ContextCompat.getDrawable(context, resourceId)
        }
    }
}
