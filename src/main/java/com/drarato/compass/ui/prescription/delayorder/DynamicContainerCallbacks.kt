/*
 * Declares what a dynamic container's host provides: text building and sizing, title lookup,
 * adding, updating and clearing editable properties keyed by string with a label, and showing
 * toasts, dialogs and refreshes.
 */
package com.drarato.compass.ui.prescription.delayorder

import android.content.Context
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface DynamicContainerCallbacks {
        fun isEditable(): Boolean
        fun getTextBuilder(): StringBuilder
        fun setTextSize(size: Float)
        fun getTextSize(): Float
        fun getTitle(): String
        fun addProperty(key: String, label: String, property: EditablePropertyItem)
        fun clear()
        fun showToast(message: String, context: Context)
        fun refresh()
        fun showDialog(title: String, message: String)
        fun updateProperty(key: String, label: String, property: EditablePropertyItem)
    }
