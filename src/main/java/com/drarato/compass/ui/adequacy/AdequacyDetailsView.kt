package com.drarato.compass.ui.adequacy

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell

/**
 * Interface for displaying Adequacy details in a view.
 * Extends [RequestView] to provide loading, error, and content display methods.
 */
interface AdequacyDetailsView : RequestView {

    /**
     * Displays the table data for the Adequacy details.
     *
     * @param rowHeaderList List of text cells representing the row headers.
     * @param columnHeaderList List of data cells representing the column headers.
     * @param cellValues List of lists containing the cell values for the table.
     */
    fun showTableData(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    )

    /**
     * Displays an error message in the view.
     *
     * @param errorMessage The error message to display.
     */
    fun showError(errorMessage: String)

    /**
     * Displays a loading indicator or message.
     */
    fun showLoading()

    /**
     * Switches the view to the main content display.
     */
    fun showContent()

    /**
     * Displays a message indicating that no records are available.
     */
    fun showNoRecords()

    /**
     * Scrolls the table to the first data column.
     */
    fun scrollToFirstDataColumn()
}
