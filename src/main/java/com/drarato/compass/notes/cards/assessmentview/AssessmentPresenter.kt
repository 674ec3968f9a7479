/*
 * Keeps a subgroup's selection flags in step with an AssessmentView and reports changes to a
 * ChoiceListener. The presenter registers itself on the view at construction, so the view's check
 * events arrive in onChoiceChecked. Every path does nothing until setGroup supplies a group, and
 * model flags are updated before the view.
 */
package com.drarato.compass.notes.cards.assessmentview

import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup
import java.lang.ref.WeakReference

class AssessmentPresenter (assessmentView: AssessmentView):ChoiceCheckListener {

    /**
     * Held weakly, so every view call is silently skipped once the view has been collected.
     */
    private var viewRef: WeakReference<AssessmentView>? = null
    private var group: AssessmentSubGroup?=null
    private var listener: ChoiceListener?=null

    init {
        this.viewRef = WeakReference(assessmentView)
        viewRef?.get()?.addListener(this)
    }

    override fun onChoiceChecked(itemId: String, checked: Boolean) {

        // This happens when we are the group is mutually exclusive and one item selected,
        // we need to deselect other items but without calling the listener for every deselection
        group?.let {
            // For a mutually exclusive group, checking one item clears every choice in both model
            // and view, then checks only that item again.
            if (it.isMutuallyExclusive && checked) {
                setAllChecked(false)
                viewRef?.get()?.setItemChecked(itemId, checked)
            }
            it.choices.find { it.id == itemId }?.let { item ->
                item.selected = checked
            }
            listener?.let {
                it.onChoiceSelected(group?.choices?.find { it.id == itemId }, true)
            }
        }
    }



    fun setAllChecked(checked: Boolean){
        group?.choices?.forEach {
            it.selected = checked
        }
        viewRef?.get()?.setAllChecked(checked)
    }


    /**
     * Null before setGroup; otherwise the selected choices in group order, possibly empty.
     */
    fun getCheckedChoices(): List<AssessmentChoice>? = group?.choices?.filter { it.selected }

    fun setGroup(assessmentGroup: AssessmentSubGroup, checked: Boolean){
        group = assessmentGroup
        viewRef?.get()?.bindGroup(assessmentGroup, checked)
    }

    fun setListener(listener: ChoiceListener?){
        this.listener = listener
    }

    interface ChoiceListener{
        fun onChoiceSelected(choice: AssessmentChoice?,selected: Boolean)
    }


}
