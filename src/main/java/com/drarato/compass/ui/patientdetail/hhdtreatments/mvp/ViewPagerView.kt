/*
 * Defines what a pager page's view must offer: an empty message, a table built from row headers,
 * column headers and cells, and release.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments.mvp

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

interface ViewPagerView : RequestView {

    fun showEmptyMessage()

    fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    )

    fun release()
}
