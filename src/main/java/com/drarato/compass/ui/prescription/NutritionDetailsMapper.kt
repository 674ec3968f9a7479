/*
 * Builds the nutrition labs table in the same way as the access mapper, returning row labels,
 * headers and cell rows in that order. Unlike that mapper, it passes each header's values through
 * filterHeaderLabels together with the response's flag list. Missing parts of the response leave
 * empty lists.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.NutritionDetailsResponse
import com.drarato.compass.ui.tableheader.HeaderFilter
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import java.util.ArrayList

class NutritionDetailsMapper : HeaderFilter {

    fun toNutritionItems(nutritionDetailsResponse: NutritionDetailsResponse): List<Any> {

        var rowLabels: List<TextCell> = ArrayList()
        var headers: List<DataCell> = ArrayList()
        var rows: List<List<TableCell>> = ArrayList()

        var flags: List<String> = ArrayList()

        val returnObject = nutritionDetailsResponse.returnObject

        if (returnObject != null) {
            // Flags are read first because mapHeaders needs them; when none are present, an empty
            // list is passed.
            returnObject.nutritionLabs?.flags?.let { flags = it }

            returnObject.nutritionLabs?.header?.let { headers = mapHeaders(it, flags) }

            returnObject.nutritionLabs?.rows?.let { rowLabels = mapRowLabels(it) }

            returnObject.nutritionLabs?.rows?.let { rows = mapRows(it) }
        }

        return listOf(rowLabels, headers, rows)
    }

    private fun mapRowLabels(rows: List<APITableRow>): List<TextCell> {
        return rows.map {
            TextCell(it.name)
        }
    }

    private fun mapHeaders(headers: List<APITableHeader>, flags: List<String>): List<DataCell> {
        return headers.map {
            // it.values may be null here, and filterHeaderLabels receives it as it is.
            DataCell(filterHeaderLabels(flags, it.values))
        }
    }

    /**
     * Each inner list is one row of cells, and a row without cells maps to an empty list.
     */
    private fun mapRows(rows: List<APITableRow>): List<List<TableCell>> {
        return rows.map { row ->
            row.cells.orEmpty().map { cell ->
                TableCell().apply {
                    subCells = cell.values?.let { mapValues(it) }
                    // A missing separator becomes a single space, and subCells stays null when the
                    // cell has no values.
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
