/*
 * Builds row labels, column headers and cell rows for a fluid table, adding nested detail cells
 * beneath cells and headers that have details. Rows marked "category row" are made wide both in
 * the names column and in their cells. Cells and details with a "Read more" flag are marked as
 * commented, and header flags filter the header labels.
 */
package com.drarato.compass.ui.fluid.table

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.HdFluidDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class FluidTableMapper : HeaderFilter {

    /**
     * A row with null cells yields an empty list, so the row count still lines up with
     * mapRowNames.
     */
    private fun mapRows(rows: List<APITableRow>): MutableList<MutableList<TableCell>> {
        return rows.map { row ->
            row.cells?.map { cell ->
                buildCell(cell, row)
            }?.toMutableList() ?: mutableListOf()
        }.toMutableList()
    }

    private fun buildCell(cell: APITableRowCell, row: APITableRow): TableCell {
        return TableCell().apply {
            subCells = cell.values?.let { mapValues(it) }
            // Details are added only if childCells is not null; otherwise this step does nothing.
            cell.details?.let { details ->
                childCells?.addAll(mapDetails(details, cell))
            }
            // The cell counts as checked exactly when it ended up with at least one child cell.
            isChecked = childCells.isNullOrEmpty().not()
            isCommented = cell.flags?.contains("Read more") ?: false
            title = cell.separator ?: " "
            filters = row.flags
            // Only a true match sets isWide; otherwise the default value from TableCell is kept.
            if (row.flags?.contains("category row") == true) {
                isWide = true
            }
        }
    }

    private fun mapValues(values: List<APITableRowValue>): List<CellValidation> {
        return values.map { value -> CellValidation(value.value, value.flags, value.comment) }
    }

    /**
     * Each detail becomes a checked child cell. It takes the parent cell's separator and "Read
     * more" state, but a missing separator becomes an empty string here rather than a space.
     */
    private fun mapDetails(
        details: List<APITableRowDetails>,
        cell: APITableRowCell
    ): MutableList<TableCell> {
        return details.map { detail ->
            TableCell().apply {
                subCells = detail.values?.let { mapValues(it) }
                title = cell.separator ?: ""
                isChecked = true
                isCommented = cell.flags?.contains("Read more") ?: false
                // Details flagged "LowestIntradialyticBloodPressure" are kept but marked hidden.
                isHidden =
                    detail.flags?.contains("LowestIntradialyticBloodPressure") ?: false
            }
        }.toMutableList()
    }

    private fun mapHeaders(
        headers: List<APITableHeader>,
        flags: List<String>
    ): MutableList<DataCell> {
        return headers.map { header ->
            val text = filterHeaderLabels(flags, header.values)
            // Details with null values are skipped, yet isPinned depends only on whether the
            // details list is non-empty. For example, two details both with null values add no
            // child cells but still pin the header.
            DataCell(text).apply {
                header.details
                    ?.mapNotNull { detail -> detail.values?.let { TableCell(filterHeaderLabels(flags, it)) } }
                    ?.forEach { addChildCell(it) }
                isPinned = header.details?.isNotEmpty() ?: false
            }
        }.toMutableList()
    }

    private fun mapRowNames(rows: List<APITableRow>): MutableList<TextCell> {
        return rows.map { row ->
            TextCell(row.name).apply {
                isWide = row.flags?.contains("category row") == true
            }
        }.toMutableList()
    }

    /**
     * The table is passed separately from the response. The response's returnObject is only
     * checked for null; if it or the table is null, all three lists are returned empty.
     */
    fun buildTable(
        hdFluidDetailsResponse: HdFluidDetailsResponse,
        table: HdFluidDetailsResponse.HhdFluidTable?
    ): List<Any> {
        var rowNames: MutableList<TextCell> = mutableListOf()
        var headers: MutableList<DataCell> = mutableListOf()
        var rows: MutableList<MutableList<TableCell>> = mutableListOf()
        var flags: List<String> = mutableListOf()
        val returnObject = hdFluidDetailsResponse.returnObject
        if (null != returnObject) {
            if (null != table) {
                // Flags are read before headers because mapHeaders filters each label with them.
                table.flags?.let { flags = it.filterNotNull() }
            }
            if (null != table) {
                table.header?.let { headers = mapHeaders(it, flags) }
            }
            if (null != table) {
                table.rows?.let { rowNames = mapRowNames(it) }
            }
            if (null != table) {
                table.rows?.let { rows = mapRows(it) }
            }
        }

        // The result has three elements in fixed order: row names, headers, rows.
        return listOf(rowNames, headers, rows)
    }
}
