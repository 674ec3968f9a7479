package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.DateUtils

/**
 * TableBuilder class to provide table view content for Diagnosis(categories) screens
 */
class DiagnosisTableBuilder {

    /**
     * Used as an inclusive range end, so the placeholder row gets emptyRowCount + 1 = 2 cells, one
     * under each header.
     */
    private val emptyRowCount = 1

    /**
     * Build table data from diagnosis categories and diagnoses response
     *
     * @param diagnoses details response
     * @param context necessary for string resources
     *
     * @return list containing category listFor Y-Axis, headers and rows content
     */
    fun buildTableData(diagnoses: List<DiagnosisCategoriesResponse.ReturnObject>, context: Context): List<Any?> {
        // Element order is read by position in the presenter: categories, headers, rows.
        return listOf(buildCategoryRows(diagnoses), buildHeaders(context),
                buildDiagnosisRows(diagnoses))
    }

    /**
     * Build the category rows for Y-Axis
     *
     * @param diagnoses details response
     * @return listFor category row list used for Y axis
     */
    private fun buildCategoryRows(diagnoses: List<DiagnosisCategoriesResponse.ReturnObject>): List<TextCell> {
        val rows: MutableList<TextCell> = ArrayList()
        // One wide cell per category, then one cell per diagnosis. For example, categories with 3
        // and 1 diagnoses give 6 entries, the same count buildDiagnosisRows produces.
        for (diagnosis in diagnoses) {
            val category: TextCell = TextCell(diagnosis.categoryName)
            category.isWide = true
            rows.add(category)

            val diagnosisListForCategory = diagnosis.diagnoses
            diagnosisListForCategory?.let {
                for (diagnosisObject in it) {
                    val text: TextCell = TextCell(diagnosisObject.diagnosisDescription)
                    text.isWide = false
                    // A null isEditable leaves the row unhighlighted.
                    text.isHighlighted = diagnosisObject.isEditable ?: false
                    rows.add(text)
                }
            }
        }

        return rows
    }

    /**
     * Build headers data for the table
     *
     * @param context necessary for string resources
     * @return headers row list
     */
    private fun buildHeaders(context: Context): List<DataCell> {
        val headers: MutableList<DataCell> = ArrayList()
        headers.add(DataCell(arrayListOf(context.resources.getString(R.string.diagnosis_icd10_code))))
        headers.add(DataCell(arrayListOf(context.resources.getString(R.string.diagnosis_onset_date))))

        return headers
    }

    /**
     * Build listFor diagnosis for table content
     *
     * @param diagnosisList the diagnosis details response
     * @return nested lists containing diagnoses details
     */
    private fun buildDiagnosisRows(diagnosisList: List<DiagnosisCategoriesResponse.ReturnObject>): List<List<TableCell>> {
        val rows = ArrayList<List<TableCell>>()
        for (category in diagnosisList) {
            val emptyRow: MutableList<TableCell> = ArrayList()
            // 0..1 gives two blank wide cells, matching the two headers from buildHeaders.
            for (ignored in 0..emptyRowCount) {
                val cell = TableCell("")
                cell.isWide = true
                emptyRow.add(cell)
            }

            rows.add(emptyRow)

            category.diagnoses?.let {
                for (diagnosis in it) {
                    val row: MutableList<TableCell> = ArrayList()
                    val icd10Code = diagnosis.icd10Code
                    // A null code omits this cell, and the onset date then becomes the row's first
                    // cell.
                    if (icd10Code != null) {
                        val cell = TableCell(icd10Code)
                        val highlightExpired = listOf(CellValidation(icd10Code, null, null))
                        cell.subCells = highlightExpired
                        row.add(cell)
                    }

                    val onsetDate = diagnosis.onsetDate
                    if (onsetDate != null) {
                        // The cell holds the raw date, while its sub cell holds the date in
                        // MONTH_DATE_YEAR form.
                        val cell = TableCell(onsetDate)
                        val highlightExpired = listOf(CellValidation(DateUtils.reformatDate(onsetDate,
                                DateUtils.DatePattern.MONTH_DATE_YEAR), null, null))
                        cell.subCells = highlightExpired
                        row.add(cell)
                    }

                    rows.add(row)
                }
            }
        }

        return rows
    }
}
