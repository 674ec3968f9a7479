/*
 * Holds one pager page's state: its titles, tab type, table contents and display flags.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

/**
 * The three list fields match the inputs that showTable takes. Their var fields allow in-place
 * updates. dirty has no default, so every construction must set it.
 */
data class ViewPagerItem(
    val title: String?,
    val tabTitle: String,
    var showNoRecordsFound: Boolean,
    var shouldHideUnitsColumn: Boolean,
    val dataType: HhdTreatmentsDetailsFragment.TabType,
    var rowHeaderList: List<TextCell> = emptyList(),
    var columnHeaderList: List<DataCell> = emptyList(),
    var cellValues: List<List<TableCell>> = emptyList(),
    var dirty: Boolean
)
