/*
 * Callbacks the treatment details presenter uses to fill the exams and vitals tables, hide either
 * one, or show that there are no records.
 */
package com.drarato.compass.ui.treatment.details

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface TreatmentsDetailsView : RequestView {
    /**
     * Inner row lists and single cells may be null, so implementations must accept empty gaps in
     * cellValues.
     */
    fun setTableItems(rowHeaderList: List<TextCell>, columnHeaderList: List<DataCell>, cellValues: List<List<TableCell?>?>)

    fun showNoData()

    fun hideVitalsTable()

    fun setVitalsItems(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell?>?>
    )

    fun hideExamsTable()
}
