/*
 * Contract for a table screen that takes column cells, row cells and a nested cell grid, and can
 * also stop loading and handle a timeout.
 */
package com.drarato.compass.ui.patientdetails.contracts

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface TableDataView :RequestView{
    fun showTables(columns: List<TextCell>, rows: List<DataCell>, data: List<List<TableCell>>)
    fun hideLoading()
    fun onTimeout()
}
