/*
 * Decides phone or tablet from the R.bool.tablet resource.
 */
package com.drarato.compass.util.resources

import android.content.Context
import com.drarato.compass.R
import java.lang.ref.WeakReference

class TabletChecker(private val context: WeakReference<Context>) {

    /**
     * A cleared Context counts as a phone.
     */
    fun isPhone() = !(context.get()?.resources?.getBoolean(R.bool.tablet) ?: false)
}
