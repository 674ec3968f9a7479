/*
 * Lays out one subgroup's choices as a vertical stack of AssessmentCheckBoxes with separators. It
 * turns check changes into ChoiceCheckListener calls keyed by choice id. bindGroup rebuilds the
 * children and the checkBoxes list from the model, and later lookups find a box by its tag, which
 * bindGroup sets to the choice id. Bold text tracks the checked state.
 */
package com.drarato.compass.notes.cards.assessmentview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup
import com.drarato.compass.util.UiUtils

class AssessmentView (context: Context) : LinearLayout(context),
    CompoundButton.OnCheckedChangeListener {
    /**
     * Every entry is notified in registration order on each reported check change, and none is
     * ever removed.
     */
    private val listeners = mutableListOf<ChoiceCheckListener>()
    /**
     * Holds only the boxes from the latest bindGroup call, in choice order; separators are not
     * kept here.
     */
    private val checkBoxes = mutableListOf<AssessmentCheckBox>()

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun createSeparator(): View {
        val view = View(context)
        view.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            view.resources.getDimensionPixelSize(R.dimen.separator_width)
        )

        view.setBackgroundColor(
            view.resources.getColor(R.color.table_view_default_separator_color, view.context.theme)
        )
        return view
    }

    fun addListener(listener: ChoiceCheckListener) {
        listeners.add(listener)
    }

    fun setItemTypeface(itemId: String, bold: Boolean) {
        checkBoxes.find { it.tag as String == itemId }?.setTextTypeface(bold)
    }

    fun setItemChecked(itemId: String, checked: Boolean) {
        // The box's listener stays attached, so this change is reported to listeners just like a
        // tap.
        checkBoxes.find { it.tag as String == itemId }?.isChecked = checked
    }

    fun setAllChecked(checked: Boolean) {
        checkBoxes.forEach {
            // Detached during the change so bulk updates reach neither onCheckedChanged nor the
            // listeners.
            it.setOnCheckedChangeListener(null)
            it.isChecked = checked
            it.setTextTypeface(checked)
            it.setOnCheckedChangeListener(this)
        }
    }

    fun bindGroup(
        assessmentGroup: AssessmentSubGroup,
        showLastSeparator: Boolean,
        indented: Boolean? = null
    ) {
        // Old rows and lookups are dropped so a rebind never leaves stale boxes behind.
        removeAllViews()
        checkBoxes.clear()
        assessmentGroup.choices.forEachIndexed { index, choice ->
            val checkBox = AssessmentCheckBox(context)
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin =
                if (indented == true) resources.getDimensionPixelOffset(R.dimen.margin_large)
                else resources.getDimensionPixelOffset(R.dimen.margin_normal)

            layoutParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.margin_normal)
            layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.margin_micro)
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.margin_micro)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            checkBox.layoutParams = layoutParams
            checkBox.text = choice.value
            checkBox.isChecked = choice.selected
            checkBox.tag = choice.id
            checkBox.contentDescription = choice.aqaDescription

            checkBox.setTextTypeface(choice.selected)
            addView(checkBox)
            checkBoxes.add(checkBox)


            // With showLastSeparator set, every box is followed by a separator; otherwise the last
            // box is not. For example, three choices give five children, or six when the flag is
            // true.
            if (showLastSeparator)
                addView(createSeparator())
            else if (index < assessmentGroup.choices.size - 1)
                addView(createSeparator())
            // Attached after isChecked is set, so restoring the bound state does not notify
            // listeners.
            checkBox.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Hides the keyboard on each change, and the box's tag supplies the choice id passed to the
     * listeners.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        button?.let {
            UiUtils.hideKeyboardForView(this)
            listeners.forEach {
                it.onChoiceChecked(button.tag as String, isChecked)
                setItemTypeface(button.tag as String, isChecked)
            }
        }
    }

}
