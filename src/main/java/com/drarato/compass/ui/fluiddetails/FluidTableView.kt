/*
 * Contract for the fluid details screen: it receives the mapper's three lists through showTable,
 * shows an empty state or a units column on request, and presents editable order properties
 * through a status warning, a single-property dialog or a full list, each carrying the order-delay
 * alert flag.
 */
package com.drarato.compass.ui.fluiddetails

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface FluidTableView : RequestView {
    fun showTable(
        rowLabels: List<TextCell>,
        columnLabels: List<DataCell>,
        cells: List<List<TableCell>>
    )
    fun showNoRecords()
    fun showUnitsColumn()
    fun showOrderStatusWarning(key: String, value: String, orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean)

    fun showPropertyDialog(orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean)
    fun showProperties(properties: List<EditablePropertyItem>, displayOrderDelayAlert: Boolean)

}
