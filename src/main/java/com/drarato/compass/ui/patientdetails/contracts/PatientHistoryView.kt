/*
 * Contract for a patient history screen that shows tables built from column cells, row cells and a
 * nested grid of cells, plus messages and loading, hidden and empty states.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface PatientHistoryView :RequestView{
    fun showHistoryTables(tableColumns: List<TextCell>, tableRows: List<DataCell>, tableData: List<List<TableCell>>)
    fun showMessage(message: String)
    fun hideHistoryTables()
    fun showLoading()
    fun showNoHistory()
}
