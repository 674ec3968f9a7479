/*
 * Converts an access details response into the three parts of a table: row labels, header cells
 * and a grid of cells, returned in that order as a List<Any>. Any missing level of the response
 * leaves the matching part as an empty list.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import java.util.ArrayList

class AccessDetailsMapper {

    fun toAccessItems(pdAccessDetailsResponse: PdAccessDetailsResponse): List<Any> {

        var rowLabels: List<TextCell> = ArrayList()
        var headers: List<DataCell> = ArrayList()
        var rows: List<List<TableCell>> = ArrayList()

        pdAccessDetailsResponse.returnObject?.accessTable?.let {
            it.header?.let {
                headers = mapHeaders(it)
            }
            // Labels and cell rows are both built from the same rows list, so label i lines up
            // with row i.
            it.rows?.let {
                rowLabels = mapRowLabels(it)
            }
            it.rows?.let {
                rows = mapRows(it)
            }
        }

        return listOf(rowLabels, headers, rows)
    }

    private fun mapRowLabels(rows: List<APITableRow>): List<TextCell> {
        return rows.map {
            TextCell(it.name)
        }
    }

    private fun mapHeaders(headers: List<APITableHeader>): List<DataCell> {
        return headers.map {
            // A header with no values still gets a cell that holds one empty string.
            DataCell(it.values ?: arrayListOf(""))
        }
    }

    private fun mapRows(rows: List<APITableRow>): List<List<TableCell>> {
        return rows.map { row ->
            row.cells.orEmpty().map { cell ->
                TableCell().apply {
                    // subCells stays null when the cell has no values, and a missing separator
                    // becomes a single space as the title.
                    subCells = cell.values?.let { mapValues(it) }
                    title = cell.separator ?: " "
                }
            }
        }
    }

    private fun mapValues(values: List<APITableRowValue>): List<CellValidation> {
        return values.map {
            CellValidation(it.value, it.flags, it.comment)
        }
    }

}
