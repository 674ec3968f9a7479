package com.drarato.compass.ui.fluid.table

import com.drarato.compass.network.response.edwchart.EDWChartResponse
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface FluidDetailsView: RequestView {
    fun showProperties(properties: List<EditablePropertyItem>, editMode: Boolean)
    fun setEditable(item: EditablePropertyItem, editMode: Boolean)
    /**
     * Takes the same arguments as FluidOrderView.onPropertyEdited.
     */
    fun onPropertyUpdated(fhirResourceId: String, name: String, property: EditablePropertyItem, editMode: Boolean)

    fun hideChart()
    fun hideLoading()
    /**
     * rows[i] holds the cells for rowNames[i], in the order the mappers' buildTable returns them.
     */
    fun showTables(rowNames: List<TextCell>, headers: List<DataCell>, rows: List<List<TableCell>>)
    fun showLoading()
    fun showChart(returnObject: EDWChartResponse.ReturnObject)

}
