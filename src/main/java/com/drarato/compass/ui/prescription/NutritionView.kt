/*
 * Declares the screen callbacks that NutritionPresenter drives with mapped table cells, the raw
 * return object, an empty state and a units note; progress and error display are inherited from
 * RequestView.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.patientdetail.NutritionDetailsResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface NutritionView : RequestView {
    fun showNutritionDetails(returnObject: NutritionDetailsResponse.ReturnObject?)
    fun showNutritionTables(headerItems: List<TextCell>, columnItems: List<DataCell>, rowItems: List<List<TableCell>>)
    fun showEmptyState()
    fun showUnitsNote()
}
