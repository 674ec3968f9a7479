/*
 * Lays out a vertical list of assessment groups built from a QuickComment, optionally headed by a
 * button that resets every group to the default choices. populate clears the old views and
 * controllers, then creates one AssessmentViewsGroup and one controller for each comment group,
 * and registers this view as each controller's change listener. Every group change and every reset
 * is passed on to the single item click listener. allGroups, allSelectedChoices and
 * checkedItemsCount read from the controllers, so they return empty lists or zero before populate
 * runs and after the view is detached.
 */
package com.drarato.compass.notes.cards.common.quickcommentview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.notes.cards.assessmentview.AssessmentGroupController
import com.drarato.compass.notes.cards.assessmentview.AssessmentViewsGroup
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentGroup
import com.drarato.compass.notes.cards.common.quickcommentview.model.QuickComment
import com.drarato.compass.util.UiUtils

class QuickCommentsListView : LinearLayout,
    AssessmentGroupController.ChangeListener {

    /**
     * Holds one controller per group added by populate, in display order, and is cleared on each
     * repopulate and on detach.
     */
    private val groups = mutableListOf<AssessmentGroupController>()
    private var itemClickListener: OnItemClickListener? = null

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
    }

    /**
     * A controller calls this when its choices change, and it forwards the change to the outer
     * listener if one is set.
     */
    override fun onChanged() {
        itemClickListener?.onItemClick()
    }

    private fun createButton(buttonTitle: String, defaultsList: List<String>): View {
        val button = Button(context)
        val layoutParam = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        button.layoutParams = layoutParam
        button.text = buttonTitle
        button.setTextAppearance(R.style.BlueTextButton)
        button.setBackgroundColor(Color.TRANSPARENT)
        button.setPadding(
            button.resources.getDimensionPixelSize(R.dimen.padding_normal),
            0,
            0,
            0
        )
        button.isAllCaps = false

        // Resets every group to the default choices
        button.setOnClickListener {
            UiUtils.hideKeyboardForView(it)
            // Clearing every choice before checking the defaults leaves only the items that
            // setItemsChecked matches in defaultsList checked, so an earlier selection of B and C
            // with defaults [A] ends with only A checked.
            groups.forEach { controller ->
                controller.setAllChoicesChecked(false)
                controller.setItemsChecked(defaultsList, true)
            }
            itemClickListener?.onItemClick()
        }
        return button
    }

    private fun createSeparator(): View {
        val separator = View(context)
        val widthNormal = separator.resources.getDimensionPixelSize(R.dimen.separator_width)
        val layoutParam = LayoutParams(LayoutParams.MATCH_PARENT, widthNormal)
        separator.layoutParams = layoutParam
        separator.setBackgroundColor(
            separator.resources.getColor(
                R.color.table_view_default_separator_color,
                separator.context.theme
            )
        )
        return separator
    }

    fun populate(
        quickComment: QuickComment,
        lastElementWithSeparator: Boolean,
        groupWithSeparator: Boolean
    ) {
        // Clearing the views and controllers first lets populate be called again without doubling
        // the groups.
        removeAllViews()
        groups.clear()
        quickComment.defaultSelector?.let {
            // A null or empty selector title means no reset button is shown, even when defaults
            // exist.
            if (it.isNotEmpty()) {
                addView(createButton(it, quickComment.defaults))
            }
        }
        for (group in quickComment.commentGroups) {
            val view = AssessmentViewsGroup(context)
            val groupController = AssessmentGroupController(view)
            groupController.setGroup(group, lastElementWithSeparator, true)
            groupController.setChangeListener(this)
            groups.add(groupController)
            addView(view)
            // When enabled, a separator follows every group, including the last one.
            if (groupWithSeparator) {
                addView(createSeparator())
            }
        }
    }

    val allGroups: List<AssessmentGroup>
        get() = groups.map { it.getGroup() }

    val allSelectedChoices: List<AssessmentChoice>
        get() {
            val list = mutableListOf<AssessmentChoice>()
            groups.forEach {
                // A controller that returns null adds nothing, and choices are appended group by
                // group in display order.
                list.addAll(it.getSelectedChoices() ?: listOf())
            }
            return list
        }

    val checkedItemsCount: Int
        get() = groups.sumOf { it.getSelectedCount() }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        groups.clear()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick()
    }
}
