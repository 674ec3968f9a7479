/*
 * Converts a bone labs response into the three lists a table view draws: row headers, column
 * headers and a grid of cells. mapBoneDetails reads flags, headers and rows from the response and
 * calls a builder for each, returning them in that fixed order. Header details become pinned
 * column children, and cell details become child cells, so the presenter can expand them later.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.BoneDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class LabsTableMapper : HeaderFilter {

    /**
     * Returns row headers, column headers and cells at indexes 0, 1 and 2; any missing part stays
     * an empty list.
     */
    fun mapBoneDetails(boneDetailsResponse: BoneDetailsResponse): List<Any> {

        var flags = listOf<String>()

        var rowHeaderCells: List<TextCell> = mutableListOf()
        var columnHeaderCells: List<DataCell> = mutableListOf()
        var cells: List<List<TableCell>> = mutableListOf()

        boneDetailsResponse.returnObject?.boneLabs?.let { label ->
             label.flags?.let {
                // Null flags are dropped before header labels are filtered.
                flags = it.filterNotNull()
            }
            label.header?.let {
                columnHeaderCells = buildColumnHeaders(it, flags)
            }
            label.rows?.let {
                rowHeaderCells = buildRowHeaders(it)
            }
            label.rows?.let {
                cells = buildCells(it)
            }
        }

        return listOf(rowHeaderCells, columnHeaderCells, cells)
    }

    /**
     * One TextCell per row, in order, so row header i lines up with cell row i.
     */
    private fun buildRowHeaders(apiTableRows: List<APITableRow>): List<TextCell> {
        val textCells = mutableListOf<TextCell>()
        apiTableRows.forEach {
            textCells.add(TextCell(it.name))
        }
        return textCells
    }

    private fun buildColumnHeaders(
        apiTableHeaders: List<APITableHeader>,
        flags: List<String>
    ): List<DataCell> {
        val columnHeaders = mutableListOf<DataCell>()
        apiTableHeaders.forEach {
            val dataCell = DataCell(filterHeaderLabels(flags,it.values))
            it.details?.forEach { details ->
                if (details.values != null) {
                    dataCell.addChildCell(TableCell(filterHeaderLabels(flags,details.values)))
                }
            }
            // A header is pinned only when it has details, which is what lets the presenter expand
            // that column.
            dataCell.isPinned = it.details?.isNotEmpty() ?: false
            columnHeaders.add(dataCell)
        }
        return columnHeaders
    }

    private fun buildCells(apiRows: List<APITableRow>): List<List<TableCell>> {
        val cells = mutableListOf<List<TableCell>>()
        // A row with null cells still adds an empty list, keeping row counts aligned.
        apiRows.forEach {
            val rowCells = mutableListOf<TableCell>()
            it.cells?.forEach { cell ->
                rowCells.add(TableCell().apply {
                    subCells = cell.values?.let { values ->
                        buildCellValues(values)
                    }
                    cell.details?.let { details ->
                        childCells?.addAll(buildDetailCells(details, cell))
                    }
                    // Checked when details added children; Read more in the flags marks the cell
                    // as commented, and a missing separator becomes a single space.
                    isChecked = childCells?.isNotEmpty() ?: false
                    isCommented = cell.flags?.contains("Read more") ?: false
                    title = cell.separator ?: " "
                })
            }
            cells.add(rowCells)
        }
        return cells
    }

    private fun buildDetailCells(
        apiTableRowDetails: List<APITableRowDetails>,
        apiCell: APITableRowCell
    ): MutableList<TableCell> {
        val cells = mutableListOf<TableCell>()
        apiTableRowDetails.forEach { details ->
            cells.add(TableCell().apply {
                subCells = details.values?.let { values ->
                    buildCellValues(values)
                }
                // Unlike parent cells, a missing separator here becomes an empty string, and every
                // detail cell is checked.
                title = apiCell.separator ?: ""
                isChecked = true
                isCommented = apiCell.flags?.contains("Read more") ?: false
            })
        }
        return cells
    }

    /**
     * One CellValidation per value, carrying its value, flags and comment.
     */
    private fun buildCellValues(apiTableRowValues: List<APITableRowValue>): MutableList<CellValidation> {
        val validations = mutableListOf<CellValidation>()
        apiTableRowValues.forEach {
            validations.add(CellValidation(it.value, it.flags, it.comment))
        }
        return validations
    }
}
