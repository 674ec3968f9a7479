/*
 * Declares the screen callbacks for PD access: the returned object, three row lists for tables, a
 * units display and an empty state.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface PdAccessView : RequestView {

    fun showAccessDetails(returnObject: PdAccessDetailsResponse.ReturnObject)

    /**
     * PdAccessPresenter calls this only when telecomRows and detailRows are both non-empty.
     */
    fun showAccessTables(tableRows: List<TextCell>, telecomRows: List<DataCell>, detailRows: List<List<TableCell>>)

    fun showUnits()

    fun showNoRecords()

}
