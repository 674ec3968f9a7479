/*
 * Declares the callbacks a table screen implements on top of RequestView: supply or refresh column
 * headers, row headers and the grid of cells, hide loading, show an error and refresh.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface TableItemView: RequestView {
    fun hideLoading()
    fun showError()
    fun updateTable(
        columnHeaders: List<TextCell>,
        rowHeaders: List<DataCell>,
        tableCells: List<List<TableCell>>
    )

    fun showTable(
        columnHeaders: List<TextCell>,
        rowHeaders: List<DataCell>,
        tableCells: List<List<TableCell>>
    )
    fun onRefresh()
}
