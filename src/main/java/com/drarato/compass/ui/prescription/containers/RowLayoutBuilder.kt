/*
 * Builds one horizontal row from a section child's children. Wrapper children become equal-width
 * vertical columns, and every other child is created by DynamicViewFactory. createLayout is the
 * entry point. addWrapperView fills each column and calls addDatePickers for nested date-picker
 * groups, which keep only DatePicker children. Views inside columns are built from the
 * constructor's parameters, while the row's direct children are built from the parameters passed
 * to createLayout.
 */
package com.drarato.compass.ui.prescription.containers

import android.view.ViewGroup
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters

class RowLayoutBuilder(private val parameters: DynamicContainerParameters) {

    /**
     * Requires a non-null child with a non-null children list; if either is null, the weightSum
     * line throws.
     */
    fun createLayout(dynamicContainerParameters: DynamicContainerParameters): LinearLayout {
        val layout = LinearLayout(dynamicContainerParameters.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            // The weight sum equals the child count and each wrapper column has weight 1. With 3
            // children, each wrapper therefore gets a third of the width.
            weightSum = dynamicContainerParameters.child?.children!!.size.toFloat()
        }

        dynamicContainerParameters.child!!.children?.let {
            for (child in it) {
                when (ElementType.fromValue(child.sectionControlTypeID)) {
                    // Non-wrapper children are created with this row's own control type as their
                    // parent type.
                    ElementType.WrapperView -> addWrapperView(child, layout)
                    else -> layout.addView(
                        DynamicViewFactory.createView(dynamicContainerParameters.copy(
                        currentControlType = ElementType.fromValue(child.sectionControlTypeID),
                        child = child,
                        parentControlType = ElementType.fromValue(dynamicContainerParameters.child!!.sectionControlTypeID)
                    )))
                }
            }
        }

        return layout
    }

    /**
     * The column is added to the row only when the wrapper's children list is non-null. An empty
     * list still adds an empty column.
     */
    private fun addWrapperView(child: Child, layout: LinearLayout) {
        val wrapper = LinearLayout(parameters.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                // getDimension returns pixels as a float, and toInt truncates them for the gap
                // under the column.
                setMargins(
                    /* left = */ 0,
                    /* top = */ 0,
                    /* right = */ 0,
                    /* bottom = */ parameters.context.resources.getDimension(R.dimen.dp_8).toInt()
                )
            }
            orientation = LinearLayout.VERTICAL
        }

        child.children?.let {
            for (itemChild in it) {
                when (ElementType.fromValue(itemChild.sectionControlTypeID)) {
                    ElementType.DatePickerContainer -> addDatePickers(itemChild, wrapper)
                    // Location pickers keep the parent control type already held in the
                    // constructor's parameters. Other children get the wrapper's type as their
                    // parent.
                    ElementType.LocationPicker -> wrapper.addView(
                        DynamicViewFactory.createView(parameters.copy(
                            currentControlType = ElementType.LocationPicker,
                            child = itemChild
                        ))
                    )

                    else -> wrapper.addView(
                        DynamicViewFactory.createView(parameters.copy(
                            currentControlType = ElementType.fromValue(itemChild.sectionControlTypeID),
                            child = itemChild,
                            parentControlType = ElementType.fromValue(child.sectionControlTypeID)
                        ))
                    )
                }
            }
            layout.addView(wrapper)
        }
    }

    /**
     * The factory result must be a LinearLayout or the cast throws. Non-DatePicker children are
     * skipped, and the container is added only when the group's children list is non-null.
     */
    private fun addDatePickers(child: Child, layout: LinearLayout) {
        val datePickerContainer = DynamicViewFactory.createView(
            parameters.copy(currentControlType = ElementType.DatePickerContainer)
        ) as LinearLayout
        child.children?.let { children ->
            children.forEach { startDateChild ->
                when (ElementType.fromValue(startDateChild.sectionControlTypeID)) {
                    ElementType.DatePicker -> datePickerContainer.addView(
                        DynamicViewFactory.createView(
                            parameters.copy(
                                currentControlType = ElementType.DatePicker,
                                child = startDateChild
                            )
                        )
                    )

                    else -> {}
                }
            }
            layout.addView(datePickerContainer)
        }
    }
}
