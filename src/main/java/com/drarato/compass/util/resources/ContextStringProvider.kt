/*
 * StringProvider backed by a weakly held Context, returning empty values once that Context has
 * been collected.
 */
package com.drarato.compass.util.resources

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Gets the results of Context.getString(Int)
 */

open class ContextStringProvider(context: Context) : StringProvider {

    private val contextRef = WeakReference<Context>(context)

    override fun getString(resId: Int): String {
        // With the Context gone, null.toString() gives the text "null" rather than throwing.
        return contextRef.get()?.getString(resId).toString()
    }

    override fun getStringArray(resId: Int): Array<String> {
        return contextRef.get()?.resources?.getStringArray(resId) ?: emptyArray()
    }
}
