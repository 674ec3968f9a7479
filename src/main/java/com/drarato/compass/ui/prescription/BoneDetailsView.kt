/*
 * Declares the screen callbacks for bone details: showing a returned object, filling tables from
 * three row lists (text cells, data cells and lists of table cells), showing units, and showing an
 * empty state.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.patientdetail.BoneDetailsResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface BoneDetailsView : RequestView {

    fun showBoneDetails(returnObject: BoneDetailsResponse.ReturnObject)

    fun showBoneTables(tableRows: List<TextCell>, telecomRows: List<DataCell>, detailRows: List<List<TableCell>>)

    fun showBoneUnits()

    fun showNoRecords()
}
