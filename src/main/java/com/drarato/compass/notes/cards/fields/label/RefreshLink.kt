/*
 * Shows the localized refresh string as a blue, medium-weight link. It sits at the end of its
 * LinearLayout parent with margin_micro at the sides and margin_mini above and below. setActive
 * switches it between a clickable blue state and a non-clickable gunmetal_12 state.
 */
package com.drarato.compass.notes.cards.fields.label

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.drarato.compass.R

class RefreshLink(context: Context) : AppCompatTextView(context) {
    init {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_text))

        val marginHorizontal = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val marginVertical = context.resources.getDimensionPixelSize(R.dimen.margin_mini)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical)
        // Aligns the link to the end edge when its parent is a vertical LinearLayout.
        layoutParams.gravity = Gravity.END
        this.layoutParams = layoutParams

        text = context.resources.getString(R.string.refresh)
        typeface = Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL)
        setTextColor(context.resources.getColor(R.color.bright_sky_blue_secondary, null))
    }

    /**
     * Call this after any setOnClickListener call, because Android's setOnClickListener turns
     * clickable back on. The click listener stays attached while the link is inactive; only its
     * clickability and color change.
     */
    fun setActive(active: Boolean) {
        if (active) {
            isClickable = true
            setTextColor(context.resources.getColor(R.color.bright_sky_blue_secondary, null))
        }
        else {
            isClickable = false
            setTextColor(context.resources.getColor(R.color.gunmetal_12, null))
        }
    }
}
