/*
 * Builds a full-width grey divider View, 1dp high, with the margin_micro dimension on all four
 * sides, using FrameLayout layout params.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drarato.compass.R
import com.drarato.compass.util.UiUtils

class DividerViewFactory {
    fun createDivider(context: Context): View {
        return View(context).apply {
            // 1dp is converted to whole pixels with toInt, which truncates; for example, 2.625
            // becomes 2.
            val heightPx = UiUtils.dpToPx(context, 1f).toInt()
            val margin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
            )
            layoutParams.setMargins(margin, margin,margin,margin)
            setLayoutParams(layoutParams)
            setBackgroundColor(context.resources.getColor(R.color.divider_grey, null))
        }
    }
}
