/*
 * Builds a check box preset for assessment lists. It applies the selector drawable and a
 * right-to-left layout so the check mark sits on the right. It also sets full-width layout params
 * with side and vertical margins, and setTextTypeface switches the label between bold and normal.
 */
package com.drarato.compass.notes.cards.assessmentview

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import com.drarato.compass.R

class AssessmentCheckBox(context: Context) : AppCompatCheckBox(context) {

    init {
        setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.margin_mini), 0)

        buttonDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.checkbox_selector, context.theme
        )

        layoutDirection = LAYOUT_DIRECTION_RTL

        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_normal)

        val verticalMargin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(margin, verticalMargin, margin, verticalMargin)
        // These params are only a default: AssessmentView.bindGroup replaces them with its own
        // before adding the box.
        this.layoutParams = layoutParams

    }

    fun setTextTypeface(bold: Boolean) {
        if (bold)
            setTypeface(null, Typeface.BOLD)
        else setTypeface(null, Typeface.NORMAL)
    }


}
