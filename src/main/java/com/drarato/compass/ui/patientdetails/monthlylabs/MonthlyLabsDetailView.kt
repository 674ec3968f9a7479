/*
 * Declares the callbacks for the monthly labs screen on top of RequestView: drawing the table from
 * row headers, column headers and a nested list of cells, showing the empty state, scrolling, and
 * switching between content and error display.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface MonthlyLabsDetailView :
    RequestView {
    fun showNoRecords()
    fun scrollToFirstRow()
    fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    )

    fun showError(errorMessage: String)
    fun showContent()
}
