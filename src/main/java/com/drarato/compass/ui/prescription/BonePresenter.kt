/*
 * Loads bone lab data for a patient episode, maps it into a table and keeps the table's expand and
 * edit flags in memory. loadBoneDetails stores the request values, then fetchBoneDetails maps the
 * response with LabsTableMapper into row headers, column headers and cells and passes them to the
 * view. The toggle, expand and collapse calls change flags on those same cell objects and redraw
 * the whole table, so they only act after a successful load.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.BoneDetailsRequest
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class BonePresenter(
    context: Context?,
    private val view: BoneDetailsView,
    pageTracker: PageTracker?,
    private val boneDetailsUseCase: BoneDetailsRequest,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener{

    /**
     * Filled from the last successful mapping; empty before that.
     */
    private var rowHeaders: List<TextCell> = emptyList()
    private var columnHeaders: List<DataCell> = emptyList()
    private var cells: List<List<TableCell>> = emptyList()
    private var expandOnLoad = false
    /**
     * Set from the week-day flag in the response and never cleared here.
     */
    private var showWeekDay = false
    private val logTag = BonePresenter::class.java.name

    private fun fetchBoneDetails(expand: Boolean) {
        // When checkNetwork returns true, nothing is requested.
        if (checkNetwork(view)) return

        view.showProgress()

        disposables.add(
            boneDetailsUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    // The endpoint template is the queue key; handleError and retryRequest match
                    // the same text.
                    addToRequestQueue("patientdetails/bone/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
                }
                .subscribeBy({ error ->
                    view.hideProgress()
                    // Only Retrofit failures are logged and shown as a message; every error still
                    // ends in no records and handleError.
                    if(error is RetrofitException) {
                        Logger.logException(logTag,error)
                        view.showErrorMessage(DataUtils.getErrorMessage(error))
                    }
                    view.showNoRecords()
                    handleError("patientdetails/bone/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}",error)
                }, { response ->
                    view.hideProgress()
                    if (listOf(response.returnObject).all { it != null }) {
                        listOf(response.returnObject).filterNotNull()
                        val hasWeekDays =
                            response.returnObject?.boneLabs?.flags?.contains("ShowWeekDayInExpandedHeader")
                        if (hasWeekDays == true) showWeekDay = true
                        val apiTable = LabsTableMapper().mapBoneDetails(response)

                        // The mapper returns row headers, column headers and cells at indexes 0, 1
                        // and 2; these casts rely on that order.
                        rowHeaders = apiTable[0] as List<TextCell>
                        columnHeaders = apiTable[1] as List<DataCell>
                        cells = apiTable[2] as List<List<TableCell>>

                        // The table needs both headers and cells, but the details below show
                        // whenever returnObject is present.
                        if (columnHeaders.isNotEmpty() && cells.isNotEmpty()) {
                            if (expand) {
                                // Done before showBoneTables so the first draw has the pinned
                                // column open.
                                expandFirstExpandableColumn()
                            }
                            view.hideProgress()
                            view.showBoneTables(rowHeaders, columnHeaders, cells)
                            if (response.returnObject?.boneLabs?.flags?.contains("units") == true) {
                                view.showBoneUnits()
                            }
                        }
                        else {
                            view.hideProgress()
                            view.showNoRecords()
                        }
                        response.returnObject?.let {
                            view.showBoneDetails(it)
                        }
                    } else{
                        view.showNoRecords()
                    }
                })
        )
    }

    /**
     * Logs the on or off state, then sets selected on headers and cells with children; callers
     * redraw afterwards.
     */
    private fun toggleExpandAll(expanded: Boolean) {
        AnalyticsTracker.instance.logEventWithState(
            "labs",
            "details",
            "toggle",
            "expand_all",
            if(expanded) "on" else "off"
        )

        // Header columns are toggled only when their child list is not empty
        columnHeaders.forEach {
            if (it.childCells?.isNotEmpty() == true) {
                it.selected = expanded
            }
        }
        cells.forEach { rows ->
            rows.forEach { cell ->
                if (cell.childCells?.isNotEmpty() == true) {
                    cell.selected = expanded
                }
            }
        }
    }

    /**
     * Sets the header and the cell at columnIndex in every row regardless of children; a row with
     * too few cells throws.
     */
    private fun setColumnExpanded(columnIndex: Int, expanded: Boolean) {
        columnHeaders[columnIndex].selected = expanded
        cells.forEach { row ->
            row[columnIndex].selected = expanded
        }
    }

    /**
     * Opens only the first pinned column; with none pinned nothing changes.
     */
    private fun expandFirstExpandableColumn() {
        for (i in columnHeaders.indices) {
            if (columnHeaders[i].isPinned) {
                setColumnExpanded(i, true)
                return
            }
        }
    }

    val showWeekDayState
        get() = showWeekDay


    /**
     * columnPos is one index for a cell or two for a child cell; [2, 1] flips editable on child 1
     * of cell 2 in the row, [2] on cell 2 itself.
     */
    fun toggleCell(rowPos: Int, columnPos: List<Int>) {
        val row = cells[rowPos]
        val cell = row[columnPos[0]]
        if (columnPos.size > 1) {
            row[columnPos[0]].childCells?.get(columnPos[1])?.let {
                it.editable = !it.editable
            }
        } else {
            cell.editable = !cell.editable
        }
        view.showBoneTables(rowHeaders, columnHeaders, cells)
    }


    fun toggleColumn(columnPos: Int) {
        val column = columnHeaders[columnPos]
        // Columns that are not pinned ignore clicks.
        if (column.isPinned) {
            val expanded = column.selected
            setColumnExpanded(columnPos, !expanded)
            view.showBoneTables(rowHeaders, columnHeaders, cells)
        }
    }

    /**
     * Refetches only for the bone key, reusing the set request values and the stored expand
     * choice.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "patientdetails/bone/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}" -> {
                fetchBoneDetails(expandOnLoad)
            }
        }
    }

    fun collapseAll() {
        toggleExpandAll(false)
        view.showBoneTables(rowHeaders, columnHeaders, cells)
    }

    fun expandAll() {
        toggleExpandAll(true)
        view.showBoneTables(rowHeaders, columnHeaders, cells)
    }

    fun loadBoneDetails(expand: Boolean, patientMasterID: String, episodeOfCareID: String) {
        // Kept so a retry expands the same way; request values go on the use case before the
        // fetch.
        expandOnLoad = expand
        val requestValues = BoneDetailsRequest.BoneDetailsValues(patientMasterID, episodeOfCareID)
        boneDetailsUseCase.requestValues = requestValues
        fetchBoneDetails(expand)
    }
}
