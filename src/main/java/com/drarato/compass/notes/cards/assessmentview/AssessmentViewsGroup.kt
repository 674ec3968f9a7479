/*
 * Builds the views for one AssessmentGroup: an optional header plus one AssessmentView per
 * sub-group. It forwards user input to every registered AssessmentListener and exposes setters the
 * controller uses to show model changes. Checking the header clears all choices, and checking any
 * choice unchecks the header view, so the two stay exclusive on screen.
 */
package com.drarato.compass.notes.cards.assessmentview

import android.content.Context
import android.widget.LinearLayout
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentGroup
import com.drarato.compass.util.UiUtils

class AssessmentViewsGroup(context: Context) : LinearLayout(context) {
    private var headerView: GroupTitleView? = null
    /**
     * Keyed by sub-group title. A repeated title replaces the earlier entry, so only the later
     * view can be reached by title.
     */
    private val views = mutableMapOf<String, AssessmentView>()
    private val listeners = mutableListOf<AssessmentListener>()
    private class GroupCheckListener(
        private val group: AssessmentGroup,
        private val owner: AssessmentViewsGroup
    ) : TitleCheckListener {
        // Stores the flag on the header choice and sends a reset. When the header is checked, it
        // also asks listeners to uncheck every choice.
        override fun onTitleChecked(checked: Boolean) {
            group.wnl?.selected = checked
            UiUtils.hideKeyboardForView(owner)
            owner.listeners.forEach { it.onReset() }
            if (checked) owner.listeners.forEach { it.onGroupChecked(false) }
        }
    }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun addHeaderView(title: String, group: AssessmentGroup) {
        val header = GroupTitleView(context)
        header.bind(title, group.wnl)
        header.setAssessmentCheckListener(GroupCheckListener(group, this))
        headerView = header
        addView(header)
    }

    fun addListener(assessmentCheckListener: AssessmentListener) {
        listeners.add(assessmentCheckListener)
    }

    fun setSubGroupChecked(title: String, checked: Boolean) {
        views[title]?.setAllChecked(checked)
    }

    fun setHeaderChecked(checked: Boolean) {
        headerView?.setChecked(checked)
    }

    /**
     * Only the item's typeface changes here; setItemActive is the method that calls the view's
     * setItemChecked.
     */
    fun setItemChecked(title: String, itemId: String, checked: Boolean) {
        views[title]?.setItemTypeface(itemId, checked)
    }

    fun setItemActive(title: String, itemId: String, checked: Boolean) {
        views[title]?.setItemChecked(itemId, checked)
    }

    fun setAllChecked(checked: Boolean) {
        views.forEach { it.value.setAllChecked(checked) }
    }

    fun setItemCheckedInAll(itemId: String, checked: Boolean) {
        views.forEach { it.value.setItemChecked(itemId, checked) }
    }

    fun bindGroup(assessmentGroup: AssessmentGroup, checked: Boolean, active: Boolean?) {
        // A null or empty title adds no header, which leaves headerView null so setHeaderChecked
        // does nothing.
        assessmentGroup.title?.takeIf { it.isNotEmpty() }?.let {
            addHeaderView(it, assessmentGroup)
        }
        assessmentGroup.subGroups.forEach { subGroup ->
            val view = AssessmentView(context)
            view.bindGroup(subGroup, checked, active)
            view.addListener(object : ChoiceCheckListener {
                override fun onChoiceChecked(itemId: String, isChecked: Boolean) {
                    listeners.forEach { it.onItemChecked(subGroup.title, itemId, isChecked) }
                    // Only the header view is unchecked here; the header choice's selected flag is
                    // left as it is.
                    if (isChecked) headerView?.setChecked(false)
                }
            })
            views[subGroup.title] = view
            addView(view)
        }
    }
}
