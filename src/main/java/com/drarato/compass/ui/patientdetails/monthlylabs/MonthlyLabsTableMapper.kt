/*
 * Converts a monthly labs response into the three lists the table view needs: row headers from row
 * names, column headers from header entries, and a grid of cells, one list per row. The response
 * flags are passed to filterHeaderLabels for every header and header-detail label. Detail entries
 * become child cells on both headers and data cells. The result is an untyped list in the fixed
 * order rowHeaders, columnHeaders, cells, which the presenter reads by position. A missing
 * returnObject, monthlyLabs, header or rows leaves the matching list empty.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.montlylabs.MonthlyLabsDetailResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class MonthlyLabsTableMapper : HeaderFilter {

    /**
     * Row headers and cells are both built from the same rows, so entry i of each refers to the
     * same row.
     */
    fun buildTableData(monthlyLabsDetailResponse: MonthlyLabsDetailResponse): List<Any> {
        var rowHeaders: MutableList<TextCell> = ArrayList()
        var columnHeaders: MutableList<DataCell> = ArrayList()
        var cells: MutableList<MutableList<TableCell>> = ArrayList()

        // Stays empty when the response has no flags, so header labels are then filtered with an
        // empty flag list.
        var columnHeaderFlags: List<String> = ArrayList()

        monthlyLabsDetailResponse.returnObject?.let {
            with(it.monthlyLabs) {
                this?.flags?.let { flags ->
                    columnHeaderFlags = flags
                }

                this?.header?.let { header ->
                    columnHeaders = buildColumnHeaders(header, columnHeaderFlags)
                }

                this?.rows?.let { rows ->
                    rowHeaders = buildRowHeaders(rows)
                }

                this?.rows?.let { rows ->
                    cells = buildCells(rows)
                }
            }
        }

        return listOf(
            rowHeaders,
            columnHeaders,
            cells
        )
    }

    private fun buildCells(rows: List<APITableRow>): MutableList<MutableList<TableCell>> {
        val cells: MutableList<MutableList<TableCell>> = ArrayList()

        // Each API row adds one inner list, even an empty one when its cells are null, which keeps
        // cells aligned with rowHeaders.
        for (row in rows) {
            val rowCells: MutableList<TableCell> = ArrayList()
            row.cells?.let { cellList ->
                cellList.forEach { cell ->
                    val tableCell = TableCell()
                    // When the API cell has no values, subCells stays null.
                    tableCell.subCells = cell.values?.let { mapValues(it) }
                    cell.details?.let {
                        // Details are added only when the new TableCell already has a non-null
                        // childCells list.
                        tableCell.childCells?.addAll(buildDetailCells(it, cell))
                    }
                    // If a cell has details it will be marked as checked
                    tableCell.isChecked = tableCell.childCells?.isNotEmpty() == true
                    // A "Read more" flag on the API cell marks the cell as commented.
                    tableCell.isCommented = cell.flags?.contains("Read more") == true
                    // Falls back to a single space, whereas detail cells fall back to an empty
                    // string.
                    tableCell.title = cell.separator ?: " "
                    rowCells.add(tableCell)
                }
            }
            cells.add(rowCells)
        }
        return cells
    }

    /**
     * Builds one child cell per detail. Title and comment state come from the parent API cell
     * rather than from the detail, and every child is marked checked.
     */
    private fun buildDetailCells(
        rowDetails: List<APITableRowDetails>,
        cell: APITableRowCell
    ): List<TableCell> {
        val nestedCells = ArrayList<TableCell>()
        for (detail in rowDetails) {
            val nestedTableCell = TableCell()
            nestedTableCell.subCells = detail.values?.let { mapValues(it) }
            nestedTableCell.title = cell.separator ?: ""
            nestedTableCell.isChecked = true
            nestedTableCell.isCommented = cell.flags?.contains("Read more") == true
            nestedCells.add(nestedTableCell)
        }
        return nestedCells
    }

    /**
     * Builds one TextCell per row, in order, so row header i labels cells[i].
     */
    private fun buildRowHeaders(rows: List<APITableRow>): MutableList<TextCell> {
        val rowHeaders: MutableList<TextCell> = ArrayList()
        for (row in rows) {
            rowHeaders.add(TextCell(row.name))
        }
        return rowHeaders
    }

    /**
     * A header is pinned when its details list is non-empty. Details with null values are skipped,
     * so 3 details with one null become 2 children, and the header is still pinned.
     */
    private fun buildColumnHeaders(
        headers: List<APITableHeader>,
        flags: List<String>
    ): MutableList<DataCell> {
        val columnHeaders: MutableList<DataCell> = ArrayList()
        for (header in headers) {
            val columnHeader =
                DataCell(filterHeaderLabels(flags, header.values))
            header.details?.let { details ->
                for (detail in details) {
                    detail.values?.let { value ->
                        columnHeader.addChildCell(TableCell(filterHeaderLabels(flags, value)))
                    }
                }
            }
            columnHeader.isPinned = header.details?.isNotEmpty() == true
            columnHeaders.add(columnHeader)
        }

        return columnHeaders
    }

    /**
     * Keeps every value, in order, as one CellValidation carrying its value, flags and comment.
     */
    private fun mapValues(values: List<APITableRowValue>): List<CellValidation> {
        val filteredValues = ArrayList<CellValidation>()
        values.forEach {
            filteredValues.add(
                CellValidation(
                    it.value,
                    it.flags,
                    it.comment
                )
            )
        }
        return filteredValues
    }
}
