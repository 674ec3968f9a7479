/*
 * Creates a vertically centered text view at body text size that sets its own LinearLayout params,
 * full width with margin_micro on every side. Its text is set either as a plain label or as a
 * title joined to a value with one space.
 */
package com.drarato.compass.notes.cards.fields.label

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.drarato.compass.R

class LabelView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        gravity = Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_text))
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(margin, margin, margin, margin)
        this.layoutParams = layoutParams
    }

    /**
     * Reads back whatever text the view currently shows.
     */
    val labelText: String
        get() = text.toString()

    /**
     * A null value is templated as the literal text "null" after the title.
     */
    fun setTitleAndValue(title: String, value: String?) {
        text = "$title $value"
    }

    /**
     * A null label clears the text instead of showing "null".
     */
    fun setLabel(label: String?) {
        text = label ?: ""
    }
}
