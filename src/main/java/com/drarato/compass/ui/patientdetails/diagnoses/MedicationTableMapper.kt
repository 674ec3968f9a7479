/*
 * Converts medication categories into the lists a table view draws side by side: one column of
 * labels and one list of cell rows. Each category produces a wide label and a parent row, and each
 * of its medications then produces a narrow label and a row of its own. Both lists therefore have
 * the same length and line up by index. mapToRows sets the format flag before building any rows,
 * because buildDoseCell reads it.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import com.drarato.compass.network.response.patientdetail.MedicationResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

/**
 *Maps the medication response into UI list models for the table view
 * The category items are mapped to [TextCell]
 * The medication item is mapped to [TableCell]
 */
class MedicationTableMapper {

    // a category row gets one blank cell for each index from 0 to this value
    private val extraRowCount = 1
    /**
     * Set by mapToRows on every call and read by buildDoseCell, so the instance carries state from
     * one call into the next.
     */
    private var singleLineFormat = false


    /**
     * The returned list has three entries in a fixed order: category labels, an empty DataCell
     * list and the table rows.
     */
    fun mapToRows(medications: List<MedicationResponse.ReturnObject>, isSingleLine: Boolean): List<Any> {
        var medicationRows = ArrayList<DataCell>()
        singleLineFormat = isSingleLine
        return listOf(buildCategoryRows(medications), medicationRows, buildMedicationRows(medications))
    }

    private fun buildCategoryRows(list: List<MedicationResponse.ReturnObject>): List<TextCell> {
        val rowList = ArrayList<TextCell>()
        list.forEach {
            // The wide flag marks category labels; the medication labels below are narrow.
            rowList.add(TextCell(it.categoryName).apply { isWide = true })
            // A category with null medications adds only its label, matching the single parent row
            // that buildMedicationRows adds for it.
            if (it.medications == null) {
                return@forEach
            }

            it.medications?.forEach { medication ->
                rowList.add(TextCell(medication.name).apply { isWide = false })
            }
        }

        return rowList
    }

    private fun buildMedicationRows(list: List<MedicationResponse.ReturnObject>): List<List<TableCell>> {
        val rowList: MutableList<List<TableCell>> = ArrayList()
        list.forEach {
            //Create the parent cell
            val parentRow: MutableList<TableCell> = ArrayList()
            (0..extraRowCount).forEach {
                TableCell("").apply {
                    isWide = true
                }.run {
                    parentRow.add(this)
                }
            }

            rowList.add(parentRow)

            // This is the same early exit as in the label list, which keeps both lists the same
            // length.
            if (it.medications == null) {
                return@forEach
            }
            //Create sub cells
            it.medications?.forEach { medication ->
                val medicationRow: MutableList<TableCell> = ArrayList()

                buildDoseCell(medication).run {
                    medicationRow.add(this)
                }

                // The Rx date cell is added only when rxDate is non-null, so a medication row has
                // either one cell or two.
                medication.rxDate?.let {
                    TableCell(it).apply {
                        subCells = listOf(CellValidation(it, null, null))

                    }.run {
                        medicationRow.add(this)
                    }
                }

                // Each medication row follows its category's parent row, in the same order as its
                // label.
                rowList.add(medicationRow)
            }
        }

        return rowList
    }

    private fun buildDoseCell(medication: MedicationResponse.Medication): TableCell {
        // For example, dose "5 mg", route "oral" and frequency "daily" give "5 mg oral daily" in
        // single-line format and "5 mg oral" then "daily" on a second line otherwise.
        StringBuilder().apply {
            if (singleLineFormat) {
                medication.run {
                    append(dose)
                    append(" ")
                    append(route)
                    append(" ")
                    append(frequency)
                }
            } else {
                medication.run {
                    append(dose)
                    append(" ")
                    append(route)
                    append("\n")
                    append(frequency)
                }
            }

        }
                .toString().let {
                    // The text is the cell's own value and its subCells, as for the Rx date cell.
                    return TableCell(it).apply { subCells = listOf(CellValidation(it, null, null)) }
                }
    }

}
