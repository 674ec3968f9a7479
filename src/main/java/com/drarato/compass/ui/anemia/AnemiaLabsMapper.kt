/*
 * Turns an anemia details response into the three lists a table view needs: row labels, column
 * headers and cell rows. Header flags are read first because header text depends on them. Missing
 * parts of the response leave the matching list empty.
 */
package com.drarato.compass.ui.anemia

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.AnemiaDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class AnemiaLabsMapper : HeaderFilter {

    /**
     * Returns a list of exactly three elements in fixed order (row names, headers, rows), so
     * callers must read them by position. If returnObject or anemiaLabs is null, all three are
     * empty lists.
     */
    fun buildTable(anemiaDetailsResponse: AnemiaDetailsResponse): List<Any> {
        var rowNames: List<TextCell> = mutableListOf()
        var headers: List<DataCell> = mutableListOf()
        var rows: List<List<TableCell>> = mutableListOf()
        var flags: List<String> = mutableListOf()
        val returnObject = anemiaDetailsResponse.returnObject
        if (null != returnObject) {
            val anemiaLabs = returnObject.anemiaLabs
            if (null != anemiaLabs) {
                // This must run before mapHeaders, since header labels are filtered with these
                // flags; null entries are dropped, and a null flags list leaves the list empty.
                anemiaLabs.flags?.let { headerFilterCells -> flags = headerFilterCells.filterNotNull() }
            }
            if (null != anemiaLabs) {
                anemiaLabs.header?.let { headers = mapHeaders(it, flags) }
            }
            if (null != anemiaLabs) {
                anemiaLabs.rows?.let { rowNames = mapRowNames(it) }
            }
            if (null != anemiaLabs) {
                anemiaLabs.rows?.let { rows = mapRows(it) }
            }
        }

        // The flags are used only for header text and are not part of the result.
        return listOf(rowNames, headers, rows)
    }

    /**
     * Row names come from the same rows list as mapRows, so name i labels rows[i].
     */
    private fun mapRowNames(rows: List<APITableRow>): List<TextCell> {
        return rows.map { TextCell(it.name) }.toList()
    }

    private fun mapHeaders(headers: List<APITableHeader>, flags: List<String>): List<DataCell> {
        return headers.map {
            val text = filterHeaderLabels(flags, it.values)
            DataCell(text)
        }.toList()

    }

    /**
     * A row with null cells becomes an empty list rather than being skipped, so the row count
     * still matches mapRowNames.
     */
    private fun mapRows(rows: List<APITableRow>): List<List<TableCell>> {
        return rows.map { row ->
            row.cells?.map { cell ->
                TableCell().apply {
                    // subCells stays null when the cell has no values, and a missing separator
                    // becomes a single space.
                    subCells = cell.values?.let { mapValues(it) }
                    title = cell.separator ?: " "
                }
            }?.toMutableList() ?: mutableListOf()
        }
    }

    private fun mapValues(values: List<APITableRowValue>): List<CellValidation> {
        return values.map { value -> CellValidation(value.value, value.flags, value.comment)}
    }
}
