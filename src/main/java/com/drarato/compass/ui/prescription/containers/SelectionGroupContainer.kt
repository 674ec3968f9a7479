/*
 * A vertical container that builds child views from a DynamicContainerParameters tree and
 * coordinates selection among them. populate creates one view per child through
 * DynamicViewFactory, records whether the group is SINGLE or MULTI, and tags the container with
 * the shared groupViewId so nested groups can locate it. selectChildById first reports the
 * selection upward to enclosing groups when the view is in the prescription pane. In a SINGLE
 * group it then clears every item other than the chosen one and every nested group other than the
 * one the selection came from. onToggled enables or disables the whole subtree.
 */
package com.drarato.compass.ui.prescription.containers

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.UiUtils

class SelectionGroupContainer(dynamicContainerParameters: DynamicContainerParameters) :
    LinearLayout(dynamicContainerParameters.context), ToggleListener {

    /**
     * Generated once and given to every instance, so this id marks a view as a selection group
     * rather than identifying one container.
     */
    companion object {
        @JvmField
        val groupViewId: Int = generateViewId()
    }

    fun populate(
        dynamicContainerParameters: DynamicContainerParameters,
        groupType: GroupType
    ): LinearLayout {
        this.groupType = groupType
        dynamicContainerParameters.apply {
            // If the child or its children list is null, nothing is added, but the container still
            // receives the group id.
            child?.children?.forEach { childItem ->
                val elementType = ElementType.fromValue(childItem.sectionControlTypeID)
                // The parent type comes from the enclosing child and is the same on every
                // iteration.
                val parentType = ElementType.fromValue(child!!.sectionControlTypeID)
                val componentParams = copy(
                    currentControlType = elementType,
                    child = childItem,
                    parentControlType = parentType
                )
                DynamicViewFactory.createView(
                    componentParams
                ).apply {
                    // A view that already has a parent cannot be added again without an
                    // IllegalStateException, so it is detached first.
                    if (parent != null) {
                        (parent as ViewGroup).removeView(this)
                    }
                    addView(this)
                }
            }
        }
        id = groupViewId
        return this
    }


    enum class GroupType {
        SINGLE,
        MULTI
    }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Stays null until populate runs. Null counts as not SINGLE, so such a group neither clears
     * its own items nor is cleared by an enclosing group.
     */
    private var groupType: GroupType? = null

    /**
     * Set by a nested group just before it calls this group's selectChildById, then read and
     * cleared at the start of that call, so it applies to that one call only.
     */
    private var selectingChild: SelectionGroupContainer? = null


    override fun onToggled(isOn: Boolean) {
        DynamicViewFactory.setEnabledRecursively(this, isOn)
    }

    fun deselectChildren() {
        val childCount = childCount
        if (childCount <= 0) return

        for (index in 0 until childCount) {
            val child = getChildAt(index)

            // Nested MULTI groups are left untouched; only SINGLE groups and plain items are
            // cleared.
            if (child is SelectionGroupContainer && child.groupType == GroupType.SINGLE) {
                child.deselectChildren()
            } else if (child is SelectionItemView) {
                child.clearSelection()
            }
        }
    }

    fun selectChildById(id: Int) {
        val sourceGroup = selectingChild
        selectingChild = null
        // If in prescription pane, propagate the selection to the enclosing SelectionGroupContainer
        if (UiUtils.isInPrescriptionPane(this@SelectionGroupContainer)) {
            // The hard cast requires an enclosing view with groupViewId; if the lookup result is
            // not a SelectionGroupContainer, this line throws.
            val parentContainer = UiUtils.findParentWithId(parent as View, groupViewId)
                    as SelectionGroupContainer
            parentContainer.selectingChild = this@SelectionGroupContainer
            parentContainer.selectChildById(this@SelectionGroupContainer.id)
        }
        // Propagation happens before this check, so MULTI groups still report selections upward.
        if (groupType != GroupType.SINGLE) return


        val childCount = childCount
        if (childCount <= 0) return


        for (index in 0 until childCount) {
            val child = getChildAt(index)


            // Example: in a SINGLE group holding item A (id 5), item B (id 7) and nested group G
            // that raised the call, selecting id 5 clears B, keeps A, skips G and deselects any
            // other nested groups.
            if (child !== sourceGroup && child is SelectionGroupContainer) {
                child.deselectChildren()
            } else if (child.id != id && child is SelectionItemView) {
                child.clearSelection()
            }
        }
    }
}
