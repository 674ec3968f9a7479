/*
 * Holds the row headers, column headers, cell grid and multi-value row headers for a table view,
 * and every one of them is nullable and reassignable.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

data class TableViewData(
    var rowHeaderList: List<TextCell>?,
    var columnHeaderList: List<DataCell>?,
    var cellValues: List<List<TableCell>>?,
    var multiValueRowHeaderList: List<TableCell>?
) {
    /**
     * Returns the same list reference held in columnHeaderList, so a null passes straight through.
     */
    fun getColumnHeaderItems(): List<DataCell>? {
        return columnHeaderList
    }

    fun getRowHeaderItems(): List<TextCell>? {
        return rowHeaderList
    }
}
