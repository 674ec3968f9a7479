/*
 * Binding adapter for the visible attribute. null counts as false, and a hidden view uses GONE, so
 * it takes no layout space.
 */
package com.drarato.compass.util.binding

import android.view.View
import androidx.databinding.BindingAdapter

object VisibilityBindingAdapter {

    /** Show if true; hide otherwise */
    @JvmStatic
    @BindingAdapter("visible")
    fun applyVisibility(view: View, isVisible: Boolean?) {
        view.visibility = if (isVisible == true) View.VISIBLE else View.GONE
    }
}
