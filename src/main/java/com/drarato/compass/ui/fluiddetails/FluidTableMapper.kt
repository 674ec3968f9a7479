/*
 * Turns a PD fluid-details response into the three lists a table view needs: row labels, column
 * headers and a grid of cells. buildFluidTable reads the table's flags first, because buildHeaders
 * uses them as header keys. It then builds labels and cells from the same rows list, so label i
 * and cell row i describe the same row. Cells carry validation sub-values, and cells with details
 * gain child cells. Any missing part of the response leaves an empty list in its slot.
 */
package com.drarato.compass.ui.fluiddetails

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.network.response.patientdetail.PdFluidDetailsResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class FluidTableMapper : HeaderFilter {
    /**
     * Row flags are passed in because filters and wide layout come from the row, not from the
     * cell.
     */
    private fun buildCell(cell: APITableRowCell, row: APITableRow): TableCell {
        return TableCell().apply {

            //subCells
            subCells = cell.values?.toTableValues()

            //childCells
            cell.details?.let {
                // Detail cells are added only when childCells is non-null; isChecked below then
                // reflects whether any children ended up there.
                childCells?.addAll(buildDetailCells(it, cell))
            }

            //checked
            isChecked = !childCells.isNullOrEmpty()

            //commented
            isCommented = cell.flags?.contains("Read more") == true

            //separator
            title = cell.separator ?: " "

            //filters
            filters = row.flags

            // wide
            if (row.flags?.contains("category row") == true) {
                // Only category rows are set wide; other rows keep TableCell's default.
                isWide = true
            }
        }
    }

    /**
     * A row with null cells becomes an empty list instead of being dropped, which keeps row
     * indexes aligned with buildRowLabels.
     */
    private fun buildRows(list: List<APITableRow>): List<List<TableCell>> {
        return list.map { row ->
            row.cells?.map { cell -> buildCell(cell, row) } ?: listOf()
        }
    }


    //Extension functions
    private fun List<APITableRowValue>.toTableValues(): List<CellValidation> {
        return this.map { CellValidation(it.value, it.flags, it.comment) }
    }

    private fun buildHeaders(list: List<APITableHeader>, headerKeys: List<String>): List<DataCell> {
        return list.map { header ->
            DataCell(filterHeaderLabels(headerKeys, header.values)).apply {
                title = header.comment ?: ""

                // Each detail with values becomes a child cell filtered by the same header keys;
                // headers that have any details are pinned.
                header.details?.forEach { detail ->
                    detail.values?.let { values ->
                        addChildCell(TableCell(filterHeaderLabels(headerKeys, values)))
                    }
                }

                isPinned = !header.details.isNullOrEmpty()
            }
        }
    }

    private fun buildRowLabels(list: List<APITableRow>): List<TextCell> {
        return list.map { row ->
            TextCell(row.name).apply {
                isWide = row.flags?.contains("category row") == true
            }
        }
    }

    private fun buildDetailCells(
        list: List<APITableRowDetails>,
        cell: APITableRowCell
    ): List<TableCell> {
        return list.map { detail ->
            TableCell().apply {
                subCells = detail.values?.toTableValues()
                // Unlike buildCell, a detail cell falls back to an empty title and is always
                // marked checked.
                title = cell.separator ?: ""
                isChecked = true
                isCommented = cell.flags?.contains("Read more") == true
                isHidden = detail.flags?.contains("LowestIntradialyticBloodPressure") == true
            }
        }
    }

    fun buildFluidTable(pdFluidDetailsResponse: PdFluidDetailsResponse): List<Any> {
        var rowsList = listOf<TextCell>()
        var columnList = listOf<DataCell>()
        var cellsList = listOf<List<TableCell>>()
        var headerLabels = listOf<String>()
        pdFluidDetailsResponse.returnObject?.let { returnObject ->
            returnObject.fluidTable?.let { fluidTable ->
                fluidTable.flags?.let {
                    // This must run before buildHeaders so the table flags reach
                    // filterHeaderLabels; with null flags the keys stay empty.
                    headerLabels = it
                }
                fluidTable.header?.let {
                    columnList = buildHeaders(it, headerLabels)
                }
                fluidTable.rows?.let {
                    rowsList = buildRowLabels(it)
                }
                fluidTable.rows?.let {
                    cellsList = buildRows(it)
                }

            }
        }
        // Callers must read index 0 as row labels, 1 as column headers and 2 as cells, casting
        // each from Any.
        return listOf(rowsList, columnList, cellsList)
    }

}
