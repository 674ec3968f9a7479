/*
 * Validation result for a cell. hasOutOfRange is false when flags is null.
 */
package com.drarato.compass.ui.custom.tableview.model

class CellValidation(
    val message: String?,
    val flags: List<String>?,
    val code: String?
) {
    val hasOutOfRange: Boolean
        get() = flags?.contains("Out of Range") == true
}
