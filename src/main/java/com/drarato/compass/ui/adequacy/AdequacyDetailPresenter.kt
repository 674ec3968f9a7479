/*
 * Loads adequacy lab data for one patient, episode of care and modality, and turns it through
 * AdequacyTableMapper into row headers, column headers and a cell grid. Those three lists are kept
 * as shared state: every click handler and expand/collapse call changes flags on their objects and
 * then passes the same lists back to the view. loadAdequacyDetail must run first, because it sets
 * the use case's request values and starts loadDetails; retryRequest later repeats that load with
 * the saved expand choice. Column expansion is tracked by the selected flag on headers and cells,
 * and cell toggling by the editable flag.
 */
package com.drarato.compass.ui.adequacy

import android.content.Context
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
import io.reactivex.rxjava3.kotlin.subscribeBy

class AdequacyDetailPresenter(
    context: Context?,
    pageLoadTracker: PageTracker,
    private val view: AdequacyDetailsView,
    private val adequacyDetailUseCase: AdequacyDetailsUseCase,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker
) : RequestPresenter(context, pageLoadTracker, rxSchedulersUtils) {

    private val tag = AdequacyDetailPresenter::class.java.name
    private var showWeekDay = false
    /**
     * Saved from the last loadAdequacyDetail call so that a retry repeats the same expand-on-load
     * choice.
     */
    private var expandFirst: Boolean = false
    /**
     * These three lists are replaced on each successful load, and the handlers below change their
     * elements in place before redrawing.
     */
    private var rowHeaders: List<TextCell> = emptyList()
    private var columnHeaders: List<DataCell> = emptyList()
    private var cells: List<List<TableCell>> = emptyList()

    private fun loadDetails(scrollToUnits: Boolean) {
        view.showLoading()
        disposables.add(
            adequacyDetailUseCase.fetchAdequacyDetails()
                .compose(config.singleTransformer())
                .doOnSubscribe {
                    // The request key is a fixed route template, not a filled-in URL. The same
                    // string is removed on success, passed to handleError on failure and matched
                    // in retryRequest, so all four copies must stay identical.
                    addToRequestQueue("patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
                }
                .subscribeBy(
                    onSuccess = { response ->
                        removeFromRequestQueue("patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")

                        if (response?.returnObject == null || response.returnObject?.isEmpty() == true) {
                            // An absent or empty returnObject stops here, before the mapper runs,
                            // because the mapper reads first() from that list.
                            view.showContent()
                            view.showNoRecords()
                            return@subscribeBy
                        }

                        val adequacyLabs = response.returnObject?.get(0)?.adequacyLabs

                        if (adequacyLabs?.flags?.contains("ShowWeekDayInExpandedHeader") == true) {
                            // showWeekDay is only ever set to true and never reset, so once a
                            // response carries the flag it stays on for later loads by this
                            // presenter.
                            showWeekDay = true
                        }

                        val adapterData = AdequacyTableMapper().toTableData(response)

                        rowHeaders = adapterData[0] as List<TextCell>
                        columnHeaders = adapterData[1] as List<DataCell>
                        cells = adapterData[2] as List<List<TableCell>>

                        if (columnHeaders.isEmpty() || cells.isEmpty()) {
                            // The mapper leaves a list empty when the header or rows are missing,
                            // so either case ends in the no-records state.
                            view.showContent()
                            view.showNoRecords()
                        } else {
                            // The first pinned column is expanded before showTableData, so the
                            // first render already shows it open.
                            if (scrollToUnits) {
                                expandFirstCollapsibleColumn()
                            }
                            view.showContent()
                            view.showTableData(rowHeaders, columnHeaders, cells)
                            if (adequacyLabs?.flags?.contains("units") == true) {
                                // Scrolling depends on a separate "units" flag in the response,
                                // not on the scrollToUnits argument.
                                view.scrollToFirstDataColumn()
                            }
                        }
                    },
                    onError = { error ->
                        view.showContent()
                        if (error is RetrofitException) {
                            // Only RetrofitException errors are logged and given a message; any
                            // other error goes straight to the no-records state and handleError.
                            Logger.logException(tag, error)
                            val errorMessage = DataUtils.getErrorMessage(error)
                            view.showError(errorMessage ?: "")
                        }
                        view.showNoRecords()
                        handleError("patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}", error)
                    }
                ))
    }

    /**
     * Sets selected on the header at columnIndex and on the cell at that same index in every row.
     * This assumes each row has at least columnIndex + 1 cells.
     */
    private fun setColumnExpanded(columnIndex: Int, expanded: Boolean) {
        columnHeaders[columnIndex].selected = expanded
        cells.forEach { row ->
            row[columnIndex].selected = expanded
        }
    }

    /**
     * Logs the analytics event, then sets selected only on headers and cells that have child
     * cells. For example, a header with two child cells changes state, while one with null or
     * empty childCells keeps its state.
     */
    private fun setAllExpanded(expanded: Boolean) {
        AnalyticsTracker.instance.logEventWithState(
            "adequacy",
            "details",
            "toggle",
            "expand_all",
            if (expanded) "on" else "off"
        )
        // only column headers whose child list is not empty are updated
        columnHeaders.forEach { columnHeader ->
            if (columnHeader.childCells?.isNotEmpty() == true) {
                columnHeader.selected = expanded
            }
        }
        cells.forEach { row ->
            row.forEach { cell ->
                val childCellCount = cell.childCells?.size ?: 0
                // childCellCount falls back to 0 when childCells is null, so such cells are never
                // changed.
                if (childCellCount > 0) {
                    cell.selected = expanded
                }
            }
        }
    }

    /**
     * Only the first pinned column is expanded, meaning the first header that the mapper gave
     * detail children. If no header is pinned, nothing changes.
     */
    private fun expandFirstCollapsibleColumn() {
        for ((index, columnHeader) in columnHeaders.withIndex()) {
            if (columnHeader.isPinned) {
                setColumnExpanded(index, true)
                return
            }
        }
    }

    fun loadAdequacyDetail(
        expand: Boolean,
        patientMasterId: String?,
        episodeOfCareId: String?,
        modalityTypeId: Int?
    ) {
        expandFirst = expand
        // If any id is missing, only expandFirst is stored; no loading state is shown and no
        // request is made.
        if (patientMasterId == null || episodeOfCareId == null || modalityTypeId == null) {
            return
        }
        adequacyDetailUseCase.requestValues =
            AdequacyDetailsUseCase.RequestValues(
                patientMasterId, episodeOfCareId, modalityTypeId
            )
        loadDetails(expand)
    }

    /**
     * columnPosition holds the parent column index first and, for a click inside an expanded
     * column, the child index second. For example, [3] flips cell 3 and copies its new editable
     * value to all its children. [3, 1] flips child 1 and also flips the parent, leaving the other
     * children unchanged.
     */
    fun onCellClicked(rowPosition: Int, columnPosition: List<Int>) {

        val row = cells[rowPosition]

        val column = row[columnPosition[0]]

        if (columnPosition.size > 1) {
            val childCell = column.childCells?.get(columnPosition[1])
            childCell?.apply {
                editable = !editable
            }
            column.editable = !column.editable
        } else {
            column.editable = !column.editable
            column.childCells?.forEach {
                it.editable = column.editable
            }
        }

        view.showTableData(rowHeaders, columnHeaders, cells)

    }

    fun onColumnHeaderClicked(columnPosition: Int) {
        val cellContainer = columnHeaders[columnPosition]
        // Only pinned columns, those with detail children, respond to header clicks; taps on other
        // columns are ignored.
        if (cellContainer.isPinned) {
            val expand = !cellContainer.selected
            setColumnExpanded(columnPosition, expand)
            view.showTableData(rowHeaders, columnHeaders, cells)
        }
    }


    fun isShowWeekDay() = showWeekDay


    /**
     * setAllExpanded returns Unit, so also simply redraws after the flags have changed.
     */
    fun collapseAll() = setAllExpanded(false).also { view.showTableData(rowHeaders, columnHeaders, cells) }

    fun expandAll() = setAllExpanded(true).also { view.showTableData(rowHeaders, columnHeaders, cells) }

    override fun retryRequest(requestId: String?) {
        // Any other requestId is ignored.
        when (requestId) {
            "patientdetails/adequacy/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}" -> loadDetails(expandFirst)
        }
    }
}
