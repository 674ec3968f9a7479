/*
 * Turns network EditableOrderProperty records into EditablePropertyItem rows. It copies every
 * field in input order and appends a colon to each name.
 */
package com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty

import com.drarato.compass.network.response.patientdetail.EditableOrderProperty

class EditablePropertyMapper {
    fun toEditablePropertyItems(list: List<EditableOrderProperty>?): List<EditablePropertyItem> {
        val editablePropertyList = ArrayList<EditablePropertyItem>()
        // Both null and empty input return a new empty list, never null.
        if (list.isNullOrEmpty()) return editablePropertyList

        // For example, a property named Rate becomes an item named "Rate:"; all other fields pass
        // through unchanged.
        list.forEach { editableOrderProperty ->
            val editablePropertyItem = EditablePropertyItem(
                "${editableOrderProperty.name}:",
                editableOrderProperty.value,
                editableOrderProperty.units,
                editableOrderProperty.editable,
                editableOrderProperty.editablePropertyId,
                editableOrderProperty.fhirResourceID,
                editableOrderProperty.warnings,
                editableOrderProperty.errors
            )
            editablePropertyList.add(editablePropertyItem)
        }

        return editablePropertyList
    }

    companion object
}
