/*
 * Converts the first entry of an adequacy response into the three lists the presenter displays,
 * returned together in a List<Any>. Header labels are passed through filterHeaderLabels with the
 * response flags, and header details become child cells that mark the column as pinned. Each row
 * cell keeps its values as CellValidation sub cells and its details as checked child cells that
 * share the parent's separator and "Read more" flag.
 */
package com.drarato.compass.ui.adequacy

import com.drarato.compass.network.response.adequacy.AdequacyDetailResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.drarato.compass.network.response.labstable.APITableRowCell
import com.drarato.compass.network.response.labstable.APITableRowDetails
import com.drarato.compass.network.response.labstable.APITableRowValue
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.tableheader.HeaderFilter

class AdequacyTableMapper : HeaderFilter {

    /**
     * Any missing part (labs, header or rows) leaves its list empty. returnObject must not be
     * empty when it is present, because first() throws on an empty list.
     */
    fun toTableData(adequacyDetailResponse: AdequacyDetailResponse): List<Any> {
        var rowHeaders = mutableListOf<TextCell>()
        var columnHeaders = mutableListOf<DataCell>()
        var cells = mutableListOf<MutableList<TableCell>>()
        var flags = listOf<String>()

        val adequacyDetails = adequacyDetailResponse.returnObject?.first()
        val adequacyLabs = adequacyDetails?.adequacyLabs

        if (adequacyLabs?.flags != null) {
            flags = adequacyLabs.flags!!
        }

        adequacyLabs?.header?.also {
            columnHeaders = mapHeaders(it, flags)
        }

        adequacyLabs?.rows?.also {
            rowHeaders = mapRowNames(it)
        }

        adequacyLabs?.rows?.also {
            cells = mapRows(it)
        }

        // The order must match the indexes the presenter casts: 0 is row headers, 1 is column
        // headers and 2 is cells.
        return listOf(rowHeaders, columnHeaders, cells)
    }


    private fun mapHeaders(
        list: List<APITableHeader>, flags: List<String>
    ): MutableList<DataCell> {
        val columnHeaders = mutableListOf<DataCell>()
        list.forEach {
            val dataCell = DataCell(filterHeaderLabels(flags, it.values))

            // Detail entries with null values are skipped, so a pinned column can hold fewer child
            // cells than it has details.
            it.details?.forEach { header ->
                header.values?.also { values ->
                    dataCell.addChildCell(
                        TableCell(filterHeaderLabels(flags, values))
                    )
                }
            }

            // A column counts as pinned when its header has at least one detail entry; the
            // presenter lets only pinned columns expand.
            dataCell.isPinned = it.details?.isNotEmpty() ?: false

            columnHeaders.add(dataCell)
        }
        return columnHeaders
    }

    private fun mapRowNames(list: List<APITableRow>): MutableList<TextCell> {
        val rowHeaders = mutableListOf<TextCell>()
        list.forEach { row ->
            rowHeaders.add(TextCell(data = row.name))
        }
        return rowHeaders
    }

    private fun mapRows(list: List<APITableRow>): MutableList<MutableList<TableCell>> {
        val cells = mutableListOf<MutableList<TableCell>>()
        list.forEach { row ->

            val values = mutableListOf<TableCell>()

            row.cells?.forEach { cell ->

                val tableCell = TableCell()

                // Null cell values leave subCells null instead of an empty list.
                tableCell.subCells = cell.values?.mapValues()

                // Details are added to this cell's childCells through mapDetails, so each child
                // takes this cell's separator and "Read more" flag.
                cell.details?.let { details ->

                    tableCell.childCells?.addAll(details.mapDetails(cell))
                }

                // isChecked is true only for cells that ended up with child cells.
                tableCell.isChecked = tableCell.childCells?.isNotEmpty() ?: false


                tableCell.isCommented = cell.flags?.contains("Read more") ?: false

                // A missing separator becomes a single space here but an empty string for child
                // cells in mapDetails.
                tableCell.title = cell.separator ?: " "
                values.add(tableCell)

            }
            cells.add(values)
        }
        return cells
    }

    private fun List<APITableRowValue>.mapValues(): MutableList<CellValidation> {
        val values = mutableListOf<CellValidation>()
        this.forEach { value ->
            values.add(
                CellValidation(
                    value.value,
                    value.flags,
                    value.comment
                )
            )
        }
        return values
    }

    private fun List<APITableRowDetails>.mapDetails(innerCell: APITableRowCell): MutableList<TableCell> {
        val details = mutableListOf<TableCell>()
        this.forEach { detail ->
            val tableCell = TableCell()
            tableCell.subCells = detail.values?.mapValues()
            tableCell.title = innerCell.separator ?: ""
            // Child cells are always marked checked, whatever their values.
            tableCell.isChecked = true
            tableCell.isCommented = innerCell.flags?.contains("Read more") ?: false
            details.add(tableCell)
        }
        return details
    }


}
