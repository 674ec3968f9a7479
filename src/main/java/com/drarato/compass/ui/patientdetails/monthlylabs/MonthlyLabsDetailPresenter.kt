/*
 * Loads one patient's monthly lab results through the use case and turns the response into row
 * headers, column headers and a cell grid using MonthlyLabsTableMapper. It keeps those three lists
 * as state and pushes them to the attached view. applyFilter stores the request values and starts
 * the load, and retryRequest repeats it with the last stored forceRefresh. The expand, collapse,
 * header-click and toggle methods change flags on the stored cells in place, then redraw the whole
 * table with showTable. Every view call is null-safe, so nothing reaches the screen until setView
 * has been called.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import android.content.Context
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker

class MonthlyLabsDetailPresenter(
        context: Context?,
        pageLoadTracker: PageTracker,
        private val monthlyLabsDetailUseCase: MonthlyLabsDetailUseCase,
        rxSchedulersUtils: SchedulerTransformers,
        private val deviceUtils: TabletChecker
) : RequestPresenter(context, pageLoadTracker, rxSchedulersUtils) {
    private var view: MonthlyLabsDetailView? = null
    /**
     * Kept so that retryRequest reloads with the same choice the last applyFilter call made.
     */
    private var forceRefresh = false
    private val className = MonthlyLabsDetailPresenter::class.java.name

    /**
     * Changed only by expandAll and collapseAll; expanding a single column through a header click
     * leaves it as it was.
     */
    var isExpandAll: Boolean = false
        private set
    var showWeekDayInHeader = false
        private set
    var rowHeaders = emptyList<TextCell>()
        private set
    var columnHeaders = emptyList<DataCell>()
        private set
    /**
     * Indexed as cells[row][column]; setColumnExpanded indexes every row by column position, so
     * each row needs at least as many entries as columnHeaders.
     */
    var cells: List<List<TableCell>> = emptyList()
        private set

    private fun loadMonthlyLabs(forceRefresh: Boolean) {
        // Progress is shown before subscribing; the success and error paths both end with
        // showContent.
        view?.showProgress()
        disposables.add(
            monthlyLabsDetailUseCase.fetchMonthlyLabs()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue(REQUEST_MONTHLY_LAB_REPORT) }
                .subscribe(
                    { response ->
                        removeFromRequestQueue(REQUEST_MONTHLY_LAB_REPORT)

                        response?.returnObject?.let {
                            with(it.monthlyLabs) {
                                // This only ever sets the flag to true, so once a response carries
                                // it, later loads keep it on.
                                if (this?.flags?.contains("ShowWeekDayInExpandedHeader") == true) {
                                    showWeekDayInHeader = true
                                }
                            }

                            // The mapper returns a fixed-order list of row headers, column headers
                            // and cells, and the three casts below rely on that order.
                            val data = MonthlyLabsTableMapper().buildTableData(response) as List<*>

                            rowHeaders = data[0] as List<TextCell>
                            columnHeaders = data[1] as List<DataCell>
                            cells = data[2] as List<List<TableCell>>

                            // The table is shown only when there is at least one column header and
                            // at least one row; otherwise the no-records state is shown.
                            if (columnHeaders.isNotEmpty() && cells.isNotEmpty()) {
                                // Only a forced load auto-expands a column, and a retry reuses the
                                // stored forceRefresh value.
                                if (forceRefresh) {
                                    expandFirstExpandableColumn()
                                }
                                view?.apply {
                                    showContent()
                                    showTable(rowHeaders, columnHeaders, cells)
                                    if (it.monthlyLabs?.flags?.contains("units") == true) {
                                        scrollToFirstRow()
                                    }
                                }
                            } else {
                                view?.apply {
                                    showContent()
                                    showNoRecords()
                                }
                            }
                        } ?: view?.let {
                            it.showContent()
                            it.showNoRecords()
                        }
                    },
                    { throwable: Throwable ->
                        view?.showContent()
                        if (throwable is RetrofitException) {
                            Logger.logException(className, throwable)
                            view?.showError(DataUtils.getErrorMessage(throwable) ?: "")
                        }
                        view?.showNoRecords()

                        handleError(REQUEST_MONTHLY_LAB_REPORT, throwable)
                    }
                )
        )
    }

    /**
     * Logs an on/off analytics event, then sets selected only on headers and cells whose child
     * list is non-empty; cells without children keep their state. It does not redraw, so callers
     * must call showTable afterwards.
     */
    private fun setAllExpanded(checked: Boolean) {
        AnalyticsTracker.instance.logEventWithState(
            "labs",
            "details",
            "toggle",
            "expand_all",
            if (checked) "on" else "off",
        )

        isExpandAll = checked
        columnHeaders.forEach { cell ->
            // Only headers whose child list is not empty take the new state
            if(cell.childCells?.isNotEmpty() == true) {
                cell.selected = checked
            }
        }

        cells.forEach { row ->
            row.forEach { cell ->
                if(cell.childCells?.isNotEmpty() == true) {
                    cell.selected = checked
                }
            }
        }
    }

    /**
     * Sets selected regardless of child cells and throws if columnPosition is out of range for the
     * headers or for any row.
     */
    private fun setColumnExpanded(columnPosition: Int, checked: Boolean) {
        columnHeaders[columnPosition].selected = checked
        cells.forEach { row ->
            row[columnPosition].selected = checked
        }
    }

    /**
     * Expands the first pinned header, and the mapper pins a header exactly when it has details.
     * For headers [A no details, B details, C details], only B expands; if none are pinned,
     * nothing changes.
     */
    private fun expandFirstExpandableColumn() {
        for ((index, it) in columnHeaders.withIndex()) {
            if (it.isPinned) {
                setColumnExpanded(index, true)
                break
            }
        }
    }

    fun collapseAll() {
        setAllExpanded(false)
        view?.showTable(rowHeaders, columnHeaders, cells)
    }

    fun expandAll() {
        setAllExpanded(true)
        view?.showTable(rowHeaders, columnHeaders, cells)
    }

    /**
     * A load starts only when patientID is non-null; a null ID still stores forceRefresh but
     * fetches nothing.
     */
    fun applyFilter(forceRefresh: Boolean, patientID: String?, shift: String?, staffCode: Int?) {
        this.forceRefresh = forceRefresh
        patientID?.let {
            monthlyLabsDetailUseCase.requestValues = MonthlyLabsDetailUseCase.RequestValues(
                it
            )
            loadMonthlyLabs(forceRefresh)
        }
    }

    /**
     * columnPosition[0] is the column, and an optional columnPosition[1] indexes that cell's
     * childCells. For (2, [3, 1]), the editable flag of child 1 of cells[2][3] flips. The editable
     * flag is toggled, not the selected flag.
     */
    fun toggleCell(rowPosition: Int, columnPosition: List<Int>) {
        val cell = cells[rowPosition][columnPosition[0]]
        if (columnPosition.size > 1) {
            // There is a details row
            val childCell = cell.childCells?.get(columnPosition[1])
            childCell?.let {
                it.editable = !it.editable
            }
        } else {
            cell.editable = !cell.editable
        }
        view?.showTable(rowHeaders, columnHeaders, cells)
    }

    /**
     * Stores the tab position in the AppSession singleton.
     */
    fun saveSelectedPosition(position: Int) {
        AppSession.getInstance().setSelectedTab(position)
    }

    fun setView(view: MonthlyLabsDetailView) {
        this.view = view
    }

    /**
     * Clicks on unpinned headers are ignored; a pinned header flips its own selected state and
     * applies it to the whole column.
     */
    fun onColumnHeaderClicked(position: Int) {
        if (columnHeaders[position].isPinned) {
            setColumnExpanded(position, !columnHeaders[position].selected)
            view?.showTable(rowHeaders, columnHeaders, cells)
        }
    }

    /**
     * Only the monthly lab request is retried; any other request id is ignored.
     */
    override fun retryRequest(requestId: String) {
        when (requestId) {
            REQUEST_MONTHLY_LAB_REPORT -> {
                loadMonthlyLabs(forceRefresh)
            }
        }
    }

    companion object {
        /**
         * Used as the key for both addToRequestQueue and removeFromRequestQueue.
         */
        private const val REQUEST_MONTHLY_LAB_REPORT = "labresult/monthly/patient/{patientMasterID}"
    }
}
