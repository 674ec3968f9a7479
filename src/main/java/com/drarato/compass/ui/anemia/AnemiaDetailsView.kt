/*
 * Callbacks the anemia presenter uses to drive its screen: the error state, the labs table built
 * from header and cell lists, a units warning, and cards built from the response's return object.
 */
package com.drarato.compass.ui.anemia

import com.drarato.compass.network.response.patientdetail.AnemiaDetailsResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface AnemiaDetailsView : RequestView {
    fun showAnemiaDetails(response: AnemiaDetailsResponse.ReturnObject)
    fun showError()
    fun showUnitsWarning()
    fun showLabsTable(rowHeaderList: List<TextCell>, columnHeaderList: List<DataCell>, cellValues: List<List<TableCell>>)
}
