/*
 * Creates a full-width horizontal divider line, 1dp high, in the dropdown divider colour, with the
 * micro margin above and below it.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.drarato.compass.R
import com.drarato.compass.util.UiUtils

class DividerView {
    fun createDivider(context: Context): View {
        val divider = View(context)
        val height = UiUtils.dpToPx(context, 1f).toInt()
        val verticalMargin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            height
        )

        // The same margin is applied top and bottom with none on the sides, so the line spans the
        // full width of its parent.
        layoutParams.setMargins(0, verticalMargin, 0, verticalMargin)
        divider.layoutParams = layoutParams


        divider.setBackgroundColor(context.resources.getColor(R.color.dropdown_divider, null))

        return divider
    }
}
