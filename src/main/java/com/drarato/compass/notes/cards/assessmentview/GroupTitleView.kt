/*
 * Inflates a group heading with a title text and an optional check box bound to one
 * AssessmentChoice. It forwards that box's changes to a TitleCheckListener. Changes made by bind
 * and setChecked also pass through onCheckedChanged, so they reach the listener when one is set
 * and the state actually differs.
 */
package com.drarato.compass.notes.cards.assessmentview

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.drarato.compass.R
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice

class GroupTitleView(context: Context) : LinearLayout(context),
    CompoundButton.OnCheckedChangeListener {

    private var titleCheckBox: AppCompatCheckBox? = null
    /**
     * Set through setAssessmentCheckListener; changes made before that are not reported.
     */
    private var titleListener: TitleCheckListener? = null
    private var titleText: TextView? = null

    init {
        inflate(context, R.layout.layout_assesment_view_group_title, this)
        titleCheckBox = findViewById(R.id.title_cb)
        titleText = findViewById(R.id.title_tv)
        titleCheckBox?.let {
            it.setOnCheckedChangeListener(this)
        }
    }

    fun setChecked(checked: Boolean) {
        titleCheckBox?.let {
            it.isChecked = checked
        }
    }

    /**
     * A null choice hides the box, and the view itself is returned so it can be added straight to
     * a parent.
     */
    fun bind(title: String, choice: AssessmentChoice?): LinearLayout {
        titleText?.let {
            it.text = title
        }
        choice?.let {
            titleCheckBox?.visibility = View.VISIBLE
            titleCheckBox?.let { cb ->
                cb.text = choice.value
                cb.isChecked = choice.selected
            }
        } ?: run {
            titleCheckBox?.visibility = View.GONE
        }
        return this
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        button?.let {
            titleListener?.onTitleChecked(isChecked)
            // Bold styling is applied only here, so a bind that leaves the checked state unchanged
            // keeps the current typeface.
            if (isChecked)
                it.setTypeface(null, Typeface.BOLD)
            else it.setTypeface(null, Typeface.NORMAL)
        }
    }

    fun setAssessmentCheckListener(assessmentCheckListener: TitleCheckListener) {
        titleListener = assessmentCheckListener
    }
}
