/*
 * Looks up drawables by resource id; null means none could be supplied.
 */
package com.drarato.compass.util

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

interface DrawableProvider {

    fun getDrawable(@DrawableRes resourceId: Int): Drawable?
}
