package com.drarato.compass.util.resources

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Class with lazy getters for various resource providers.
 * Holds the Context as a WeakReference to avoid inadvertent leaks.
 */

class ResourceProviderFactory(context: Context) {

    /**
     * Only a weak reference is held here, and each provider built from it keeps its own weak
     * reference.
     */
    val contextRef = WeakReference<Context>(context)
    private var colorProvider: ColorProvider? = null
    private var stringProvider: StringProvider? = null
    private var dimenProvider: DimensionProvider? = null

    /**
     * Returns null if the Context is gone before the first call; once built, the same provider is
     * returned every time.
     */
    fun getColorProvider(): ColorProvider? {
        //initialize lazily
        if (colorProvider == null) {
            colorProvider = contextRef.get()?.run {
                ContextColorProvider(this)
            }
        }
        return colorProvider
    }

    fun getDimenProvider(): DimensionProvider? {
        //initialize lazily
        if (dimenProvider == null) {
            dimenProvider = contextRef.get()?.run {
                ContextDimensionProvider(this)
            }
        }
        return dimenProvider
    }

    fun getStringProvider(): StringProvider? {
        //initialize lazily
        if (stringProvider == null) {
            stringProvider = contextRef.get()?.run {
                ContextStringProvider(this)
            }
        }
        return stringProvider
    }

}
