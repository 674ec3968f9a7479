/*
 * Screen contract for fluid details: it shows editable order properties and their dialogs or
 * warnings, and renders either the fluid table, an empty state or a chart.
 */
package com.drarato.compass.ui.fluid.table

import com.drarato.compass.network.response.edwchart.EDWChartResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface FluidDetailsView: RequestView {
    fun showProperties(properties: List<EditablePropertyItem>, displayOrderDelayAlert: Boolean)
    fun showPropertyDialog(orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean)
    /**
     * Takes the same property and alert flag as showPropertyDialog, plus a key and value for the
     * warning text.
     */
    fun showOrderStatusWarning(key: String, value: String, orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean)

    fun loadEditableProperties()
    fun showUnitsColumn()
    /**
     * The three arguments match, in order, the list that FluidTableMapper.buildTable returns.
     */
    fun showTables(rowNames: List<TextCell>, headers: List<DataCell>, rows: List<List<TableCell>>)
    fun showNoRecords()
    fun showChart(returnObject: EDWChartResponse.ReturnObject)

}
