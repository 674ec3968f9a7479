/*
 * Converts one TreatmentsLabs response section into the three lists a table view needs: a TextCell
 * header per row, a DataCell header per column, and a list of TableCell per row. Column headers
 * with detail entries become pinned parents whose children are sub-headers, and cells with details
 * gain child cells in the same way, which is what lets the presenter expand a column. Row and cell
 * flags become display booleans through fixed string matches, and each raw value becomes a
 * CellValidation.
 */
package com.drarato.compass.ui.treatment.details

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.TreatmentsDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class TreatmentTableMapper : HeaderFilter {
    // Returns row headers, column headers and cell rows, in this order
    fun mapTreatmentLabs(treatmentLabs: TreatmentsDetailsResponse.TreatmentsLabs): List<Any> {
        val tableHeaderFlags = treatmentLabs.flags ?: ArrayList()
        val headers = treatmentLabs.header
        val columnHeaders: List<DataCell> =
            headers?.let { mapHeaders(it, tableHeaderFlags) } ?: ArrayList()
        val apiTableRows = treatmentLabs.rows
        val rowHeaders: List<TextCell> =
            apiTableRows?.let { mapRowHeaders(it) } ?: ArrayList()
        val cellRows: List<List<TableCell?>?> =
            apiTableRows?.let { mapRows(it) } ?: ArrayList()
        // Callers cast the result by index, so this order must stay in step with the casts in the
        // presenter; a missing header or rows section yields an empty list in its slot rather than
        // null.
        return listOf(rowHeaders, columnHeaders, cellRows)
    }

    private fun mapHeaders(headerRows: List<APITableHeader>, flags: List<String>): List<DataCell> {
        val columnHeaders: MutableList<DataCell> = ArrayList<DataCell>()
        for (headerRow in headerRows) {
            val dataCell = DataCell(filterHeaderLabels(flags, headerRow.values))
            val details = headerRow.details
            if (details != null) {
                for (headerRowDetail in details) {
                    // Detail entries with null values are skipped, so a header can be pinned yet
                    // have fewer children than it had details.
                    val subHeader = headerRowDetail.values ?: continue
                    val childCell = TableCell(filterHeaderLabels(flags, subHeader))
                    dataCell.addChildCell(childCell)
                }
            }
            // Pinned means the source header had at least one detail entry; the presenter lets
            // only pinned columns expand on tap.
            dataCell.isPinned = !headerRow.details.isNullOrEmpty()
            columnHeaders.add(dataCell)
        }
        return columnHeaders
    }

    private fun mapRowHeaders(bodyRows: List<APITableRow>): List<TextCell> {
        val rowHeaders: MutableList<TextCell> = ArrayList()
        for (apiTableRow in bodyRows) {
            val cell = TextCell(apiTableRow.name)
            val apiTableRowFlags = apiTableRow.flags
            // A row flagged "category row" gets a wide header, and mapCell marks each of its cells
            // wide too, so header and cells agree.
            cell.isWide = apiTableRowFlags?.contains("category row") == true
            rowHeaders.add(cell)
        }
        return rowHeaders
    }

    private fun mapRows(bodyRows: List<APITableRow>): List<List<TableCell?>?> {
        val rows: MutableList<List<TableCell?>?> = ArrayList()
        for (tableRow in bodyRows) {
            val row: MutableList<TableCell?> = ArrayList()
            // A row with null cells still adds an empty list, keeping cellRows index-aligned with
            // rowHeaders.
            tableRow.cells?.let {
                for (apiTableRowCell in it) {
                    val cell: TableCell = mapCell(apiTableRowCell, tableRow)
                    row.add(cell)
                }
            }
            rows.add(row)
        }
        return rows
    }

    private fun mapCell(
        apiTableRowCell: APITableRowCell,
        apiTableRow: APITableRow
    ): TableCell {
        val tableCell = TableCell()
        val values = apiTableRowCell.values
        tableCell.subCells = values?.let { mapValues(it) }
        val details = apiTableRowCell.details
        if (details != null) {
            // The details are appended only when the new cell's childCells list is non-null;
            // isChecked below then reflects whether any were added.
            tableCell.childCells?.addAll(mapDetails(details, apiTableRowCell))
        }
        tableCell.isChecked = !tableCell.childCells.isNullOrEmpty()
        tableCell.isCommented = apiTableRowCell.flags?.contains("Read more") == true
        // A missing separator becomes a single space here but an empty string for detail cells
        // below.
        tableCell.title = apiTableRowCell.separator ?: " "
        if (apiTableRow.flags?.contains("category row") == true) {
            tableCell.isWide = true
        }
        return tableCell
    }

    private fun mapDetails(
        details: List<APITableRowDetails>,
        cell: APITableRowCell
    ): List<TableCell> {
        val detailsCells: MutableList<TableCell> = ArrayList()
        for (detail in details) {
            val dCell = TableCell()
            dCell.subCells = detail.values?.let { mapValues(it) }
            dCell.title = cell.separator ?: ""
            // Every detail cell is checked, and "Read more" is taken from the parent cell's flags,
            // not from the detail's own.
            dCell.isChecked = true
            dCell.isCommented = cell.flags?.contains("Read more") == true
            // Only the detail's own flags decide whether it is hidden.
            dCell.isHidden = detail.flags?.contains("LowestIntradialyticBloodPressure") == true
            detailsCells.add(dCell)
        }
        return detailsCells
    }

    private fun mapValues(values: List<APITableRowValue>): List<CellValidation> {
        val validations: MutableList<CellValidation> = ArrayList()
        for (value in values) {
            // One CellValidation per value, in the same order, passing value, flags and comment
            // through unchanged.
            val cellValidation = CellValidation(value.value, value.flags, value.comment)
            validations.add(cellValidation)
        }
        return validations
    }
}
