/*
 * Callbacks a fluid order screen implements to show errors, react to tab and row selection, and
 * apply edits to an order property.
 */
package com.drarato.compass.ui.fluid

import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface FluidOrderView {
    fun showError(message: String)

    fun clearSelection()
    fun onTabSelected(position: Int)
    fun onRowClicked(position: Int)

    fun onPropertyEdited(
        fhirResourceId: String,
        name: String,
        property: EditablePropertyItem,
        editMode: Boolean
    )
}
