/*
 * Turns one API table into the view's cell models: column headers with optional child headers, one
 * text header per row, and one list of cells per row. toTables calls mapHeaders, mapRowHeaders and
 * mapCells and returns their results as a three-item list, which callers read by index. Each cell
 * carries its values as CellValidation sub cells and its details as child cells. Flags from the
 * row, cell or detail mark wide category rows, commented cells, hidden entries and filters.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.HhdTreatmentsDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class LabsTableMapper : HeaderFilter {
    /**
     * A null header or null rows give empty lists rather than failing. For example, a table with 2
     * header entries and 3 rows yields [3 TextCells, 2 DataCells, 3 cell lists].
     */
    fun toTables(treatmentLabs: HhdTreatmentsDetailsResponse.TreatmentsLabs): List<Any?> {
        val labRowHeaders: MutableList<TextCell> = arrayListOf()
        val labColumnHeaders: MutableList<DataCell> = ArrayList<DataCell>()
        val labCellValues: MutableList<List<TableCell>> = ArrayList<List<TableCell>>()

        // The table's flags serve as the labels removed from headers, and missing flags mean
        // nothing is removed.
        val disabledFlags: List<String> =
            treatmentLabs.flags ?: ArrayList<String>()

        if (treatmentLabs.header != null) labColumnHeaders.addAll(
            mapHeaders(
                treatmentLabs.header!!, disabledFlags
            )
        )
        if (treatmentLabs.rows != null) {
            labRowHeaders.addAll(mapRowHeaders(treatmentLabs.rows!!))
        }
        // Row headers and cell lists are both built from the same rows, one entry per row, so
        // their counts match.
        if (treatmentLabs.rows != null) {
            labCellValues.addAll(mapCells(treatmentLabs.rows!!))
        }

        return listOf(labRowHeaders, labColumnHeaders, labCellValues)
    }

    private fun mapCells(tableRows: List<APITableRow>): List<List<TableCell>> {
        val mappedTable: MutableList<List<TableCell>> = ArrayList<List<TableCell>>()
        // A row with null cells still adds an empty list, which keeps cell rows aligned with the
        // row headers.
        for (row in tableRows) {
            val cellValues: MutableList<TableCell> = ArrayList<TableCell>()
            if (row.cells != null) {
                for (cell in row.cells!!) {
                    cellValues.add(createCell(cell, row))
                }
            }
            mappedTable.add(cellValues)
        }
        return mappedTable
    }

    private fun createCell(cell: APITableRowCell, row: APITableRow): TableCell {
        val cellValue = TableCell()
        cellValue.subCells = cell.values?.let { tableRows ->
            mapValues(tableRows)
        }
        // Details are added only if childCells already exists; when childCells is null, the safe
        // call drops them.
        cell.details?.let { rowDetails ->
            cellValue.childCells?.addAll(
                mapCellDetails(rowDetails, cell)
            )
        }
        // A cell is checked only when it ends up with at least one child cell.
        cellValue.isChecked =
            cellValue.childCells != null && !cellValue.childCells.isEmpty()
        cellValue.isCommented =
            cell.flags != null && cell.flags?.contains("Read more") == true
        // A null separator becomes a single space here, while detail cells in mapCellDetails use
        // an empty string.
        cellValue.title = cell.separator ?: " "

        // Cell should have filters based on the row's flags
        cellValue.filters = row.flags
        // Category rows make every cell wide, which matches isWide on the row header set in
        // mapRowHeaders.
        if (row.flags != null && row.flags!!.contains("category row")) cellValue.isWide =
            true
        return cellValue
    }

    /**
     * Copies each API value's value, flags and comment into a CellValidation, keeping their order.
     */
    private fun mapValues(tableValues: List<APITableRowValue>): List<CellValidation> {
        val list: MutableList<CellValidation> = ArrayList<CellValidation>()
        for (value in tableValues) {
            list.add(
                CellValidation(
                    value.value,
                    value.flags,
                    value.comment
                )
            )
        }
        return list
    }

    /**
     * Each detail becomes a checked child cell that takes its separator and Read more state from
     * the parent cell. It is hidden when its own flags include LowestIntradialyticBloodPressure.
     */
    private fun mapCellDetails(
        rowDetails: List<APITableRowDetails>,
        cell: APITableRowCell
    ): List<TableCell> {
        val list: MutableList<TableCell> = ArrayList<TableCell>()
        for (details in rowDetails) {
            val cellValue = TableCell()

            cellValue.subCells = details.values?.let { tableValues ->
                mapValues(tableValues)
            }

            cellValue.title = cell.separator ?: ""
            cellValue.isChecked = true
            cellValue.isCommented =
                cell.flags != null && cell.flags?.contains("Read more") == true
            cellValue.isHidden =
                details.flags != null && details.flags?.contains("LowestIntradialyticBloodPressure") == true
            cellValue.filters = details.flags
            list.add(cellValue)
        }
        return list
    }

    private fun mapRowHeaders(rows: List<APITableRow>): List<TextCell> {
        val rowHeaders: MutableList<TextCell> = ArrayList<TextCell>()
        for (row in rows) {
            val rowHeader = TextCell(row.name)
            rowHeader.isWide =
                row.flags != null && row.flags?.contains("category row") == true
            rowHeaders.add(rowHeader)
        }
        return rowHeaders
    }

    /**
     * Header labels and detail labels are both passed through filterHeaderLabels with
     * disabledColumns. Details with null values are skipped, yet a header is pinned whenever its
     * details list is non-empty, even if every detail was skipped.
     */
    private fun mapHeaders(
        headers: List<APITableHeader>,
        disabledColumns: List<String>
    ): List<DataCell> {
        val columnHeaders: MutableList<DataCell> = ArrayList<DataCell>()
        for (row in headers) {
            val columnHeader: DataCell = DataCell(
                filterHeaderLabels(disabledColumns, row.values)
            )
            if (row.details != null) {
                for (details in row.details!!) {
                    val detailsHeader = details.values ?: continue
                    val childHeader = TableCell(
                        filterHeaderLabels(disabledColumns, detailsHeader)
                    )
                    columnHeader.addChildCell(childHeader)
                }
            }
            columnHeader.isPinned = row.details != null && !row.details!!.isEmpty()
            columnHeaders.add(columnHeader)
        }
        return columnHeaders
    }
}
