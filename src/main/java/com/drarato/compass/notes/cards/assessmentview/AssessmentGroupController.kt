/*
 * Keeps an AssessmentGroup model and its AssessmentViewsGroup in step. User taps arrive from the
 * view through the AssessmentListener callbacks. They update the choices' selected flags, push the
 * matching state back into the view and then notify the optional ChangeListener. Callers must pass
 * a group to setGroup first, because every method works through the nullable group. The view is
 * held weakly: once it is collected the model still updates, but calls to the view do nothing.
 */
package com.drarato.compass.notes.cards.assessmentview

import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentGroup
import java.lang.ref.WeakReference

class AssessmentGroupController(assessmentViewsGroup: AssessmentViewsGroup) : AssessmentListener {

    private var group: AssessmentGroup? = null
    private var viewsGroup: WeakReference<AssessmentViewsGroup?>? = null
    private var changeListener: ChangeListener? = null

    init {
        viewsGroup = WeakReference(assessmentViewsGroup).also {
            // Registers this controller with the view so that its item, group and reset events
            // reach the callbacks below.
            it.get()?.addListener(this)
        }
    }

    // Deselects all other sub-groups; in a mutually exclusive sub-group only the given item stays selected.
    private fun clearOtherSubGroups(
        assessmentGroup: AssessmentGroup,
        title: String,
        itemId: String
    ) {
        // Runs only when the whole group is mutually exclusive and an item was just checked. For
        // example, checking item c in sub-group B clears every choice of A and C, and if B is
        // itself exclusive only c stays selected in B.
        assessmentGroup.subGroups.forEach {
            if (it.title != title) {
                it.choices.forEach { item -> item.selected = false }
               viewsGroup?.get()?.setSubGroupChecked(it.title, false)
            } else if (it.isMutuallyExclusive) {
                it.choices.forEach { item -> item.selected = item.id == itemId }
                viewsGroup?.get()?.setSubGroupChecked(it.title, false)
                viewsGroup?.get()?.setItemActive(it.title, itemId, true)
            }
        }
    }

    override fun onItemChecked(title: String, itemId: String, checked: Boolean) {
        group?.let { assessmentGroup ->
            if (assessmentGroup.isMutuallyExclusive && checked) clearOtherSubGroups(
                assessmentGroup,
                title,
                itemId
            )
            // An unknown title ends here without notifying the change listener.
            val subGroup = assessmentGroup.subGroups.find { it.title == title } ?: return@let
            // Clears the whole sub-group first and then marks the tapped item active, so once its
            // flag is set below it is the only selected choice.
            if (subGroup.isMutuallyExclusive && checked) {
                setSubGroupChecked(title, false)
               viewsGroup?.get()?.setItemActive(title, itemId, checked)
            }
            subGroup.choices.find { it.id == itemId }?.selected = checked
            viewsGroup?.get()?.setItemChecked(title, itemId, checked)
            changeListener?.onChanged()
        }
    }

    override fun onReset() {
        changeListener?.onChanged()
    }

    override fun onGroupChecked(checked: Boolean) {
        setAllChoicesChecked(checked)
    }

    fun setSubGroupChecked(title: String, checked: Boolean) {
        group?.let { assessmentGroup ->
            assessmentGroup.subGroups.find { it.title == title }?.let { subGroup ->
                subGroup.choices.forEach { it.selected = checked }
            }
        }
       viewsGroup?.get()?.setSubGroupChecked(title, checked)
    }

    fun setAllChoicesChecked(checked: Boolean) {
        group?.subGroups?.forEach { subGroup ->
            subGroup.choices.forEach {
                it.selected = checked
            }
        }
       viewsGroup?.get()?.setAllChecked(checked)
    }

    fun setItemsChecked(itemsIds: List<String>, checked: Boolean) {
        // With no header choice, the ids are matched across all sub-groups. With one, only the
        // header choice and the header view change, and the ids are not used.
        if (group?.wnl == null) {
            group?.subGroups?.forEach { subGroup ->
                subGroup.choices.forEach { choice ->
                    if (itemsIds.contains(choice.id)) choice.selected = true
                }
            }
            itemsIds.forEach { viewsGroup?.get()?.setItemCheckedInAll(it, checked) }
        } else {
            group?.wnl?.selected = checked
            viewsGroup?.get()?.setHeaderChecked(checked)
        }
    }

    fun getGroup(): AssessmentGroup = group?.copy() ?: AssessmentGroup("", subGroups = emptyList())

    /**
     * Returns null when no group is set. Otherwise it returns the selected choices in sub-group
     * order, with the header choice appended last when it is selected.
     */
    fun getSelectedChoices(): List<AssessmentChoice>? {
        val choices = group?.let { assessmentGroup ->
            assessmentGroup.subGroups.flatMap { subGroup ->
                subGroup.choices.filter { it.selected }
            }.toMutableList()
        }

        group?.wnl?.takeIf { it.selected }?.let {
            choices?.add(it)
        }

        return choices
    }

    fun getSelectedCount() = getSelectedChoices()?.size ?: 0

    fun setGroup(assessmentGroup: AssessmentGroup, checked: Boolean, active: Boolean?) {
        group = assessmentGroup
       viewsGroup?.get()?.bindGroup(assessmentGroup, checked, active)
    }

    fun setChangeListener(changeListener: ChangeListener?) {
        this.changeListener = changeListener
    }

    interface ChangeListener {
        fun onChanged()
    }
}
