/*
 * Loads a patient's treatment details through TreatmentsDetailsUseCase and hands two tables to
 * TreatmentsDetailsView: an exams table shown as mapped, and a vitals table whose row headers,
 * column headers and cells are kept in fields. loadTreatmentDetails must run first, since it
 * stores the request parameters and the auto-expand choice that retries reuse. Later header taps,
 * expand-all, collapse-all and cell toggles change selected or editable flags on those stored
 * cells in place, then push the same lists to the view again.
 */
package com.drarato.compass.ui.treatment.details

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.TreatmentsDetailsResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class TreatmentsDetailsPresenter(
    context: Context?,
    private val view: TreatmentsDetailsView,
    pageTracker: PageTracker?,
    private val treatmentsDetailsUseCase: TreatmentsDetailsUseCase,
    rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener, PositionListener {
    /**
     * Remembers the last expand argument so retryRequest reloads with the same first-column
     * behaviour.
     */
    private var autoExpand = false
    /**
     * showWeekDay starts false and showUnits true; a load only ever moves them away from those
     * defaults, never back.
     */
    var showWeekDay = false
        private set
    var showUnits = true
        private set
    private val tag = TreatmentsDetailsPresenter::class.java.name
    private var rowHeaders: List<TextCell> = emptyList()
    private var columnHeaders: List<DataCell> = emptyList()
    private var cellRows: List<List<TableCell>> = emptyList()

    override fun onItemSelected(position: Int) {
        // Only pinned columns, those whose header had details, respond; taps on other headers
        // change nothing and do not refresh the view.
        if (columnHeaders[position].isPinned) {
            val newState = !columnHeaders[position].selected
            expandColumn(position, newState)
            view.setVitalsItems(rowHeaders, columnHeaders, cellRows)
        }
    }

    fun loadTreatmentDetails(expand: Boolean, patientMasterID: String) {
        autoExpand = expand
        treatmentsDetailsUseCase.requestValues = TreatmentsDetailsUseCase.TreatmentsDetailsParams(patientMasterID)
        loadTreatments(expand)
    }

    override fun retryRequest(apiEndPoint: String) {
        // Only this endpoint key triggers a reload; it must match the string passed to
        // addToRequestQueue and handleError in loadTreatments.
        when (apiEndPoint) {
            "patientdetails/treatment/patient/{patientMasterID}" -> loadTreatments(autoExpand)
        }
    }

    fun expandAllRows() {
        setAllRowsExpanded(true)
        view.setVitalsItems(rowHeaders, columnHeaders, cellRows)
    }

    fun collapseAllRows() {
        setAllRowsExpanded(false)
        view.setVitalsItems(rowHeaders, columnHeaders, cellRows)
    }

    private fun loadTreatments(expandFirstColumn: Boolean) {
        // When checkNetwork(view) returns true, no request is made and the progress indicator is
        // not shown.
        if (checkNetwork(view)) return
        view.showProgress()
        val single = treatmentsDetailsUseCase
            .execute()
            .compose(config.applySingleSchedulers())
            .doOnSubscribe {
                addToRequestQueue("patientdetails/treatment/patient/{patientMasterID}")
            }
        disposables.add(
            single.subscribeBy(
                { throwable: Throwable ->
                    view.hideProgress()
                    // Only RetrofitException errors are logged and shown as a message; every error
                    // hides progress, shows the no-data state and goes to handleError.
                    if (throwable is RetrofitException) {
                        Logger.logException(tag, throwable)
                        view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                    }
                    view.showNoData()
                    handleError("patientdetails/treatment/patient/{patientMasterID}", throwable)
                },
                { response: TreatmentsDetailsResponse? ->
                    view.hideProgress()
                    if (response?.returnObject != null) {
                        val returnObject = response.returnObject!!
                        val treatmentExams = returnObject.treatmentExams
                        val treatmentVitals = returnObject.treatmentVitals
                        if (treatmentExams?.flags?.contains("ShowWeekDay") == true) {
                            showWeekDay = true
                        }
                        // Comparing with false means showUnits turns off only when a flags list
                        // exists and lacks "units"; a null exams section or null flags leaves
                        // units shown.
                        if (treatmentExams?.flags?.contains("units") == false) {
                            showUnits = false
                        }
                        // No data is shown only when all four are null or empty; for example,
                        // exams with rows but no vitals still go on to the table processing below.
                        if (listOf(
                                treatmentExams?.header,
                                treatmentExams?.rows,
                                treatmentVitals?.header,
                                treatmentVitals?.rows
                            ).all { it.isNullOrEmpty() }
                        ) {
                            view.showNoData()
                        } else {
                            processTreatmentExamsTable(treatmentExams)
                            processVitalsTable(treatmentVitals, expandFirstColumn)
                        }
                    } else {
                        view.showNoData()
                    }
                }
            )
        )
    }

    private fun setAllRowsExpanded(expanded: Boolean) {
        AnalyticsTracker.instance.logEventWithState(
            "treatment",
            "details",
            "toggle",
            "expand_all",
            if (expanded) "on" else "off"
        )
        for (i in columnHeaders.indices) {
            val cell = columnHeaders[i]
            // Headers are marked when childCells is merely non-null, while body cells below need a
            // non-empty childCells list.
            if (cell.childCells != null) {
                cell.selected = expanded
            }
        }
        for (row in cellRows) {
            for (cell in row) {
                if (!cell.childCells.isNullOrEmpty()) cell.selected = expanded
            }
        }
    }

    private fun expandFirstCollapsedColumn() {
        for (i in columnHeaders.indices) {
            // Opens only the first pinned column: with headers [plain, pinned, pinned], index 1 is
            // expanded and index 2 stays as it was.
            if (columnHeaders[i].isPinned) {
                expandColumn(i, true)
                break
            }
        }
    }

    private fun expandColumn(position: Int, expanded: Boolean) {
        columnHeaders[position].selected = expanded
        for (row in cellRows) {
            // Each row's cell at the same column index follows the header's new state.
            row[position].selected = expanded
        }
    }

    fun toggleCell(row: Int, columnPosition: List<Int>) {
        val rowCells = cellRows[row]
        val cell = rowCells[columnPosition[0]]
        // columnPosition holds the column index first and, when a second entry is present, the
        // index of a child cell inside that column's cell; only that one entry's editable flag is
        // flipped.
        if (columnPosition.size > 1) {
            val childCell = cell.childCells?.get(columnPosition[1])
            childCell?.editable = childCell != null && !childCell.editable
        } else {
            cell.editable = !cell.editable
        }
        view.setVitalsItems(rowHeaders, columnHeaders, cellRows)
    }

    private fun processTreatmentExamsTable(treatmentExams: TreatmentsDetailsResponse.TreatmentsLabs?) {
        if (treatmentExams != null) {
            val treatmentExamsResponse: List<Any> =
                TreatmentTableMapper().mapTreatmentLabs(treatmentExams)
            val examRowHeaders = treatmentExamsResponse[0] as List<TextCell>
            val examColumnHeaders = treatmentExamsResponse[1] as List<DataCell>
            val examCellRows = treatmentExamsResponse[2] as List<List<TableCell>>
            // The exams table is shown only when it has both column headers and cell rows;
            // otherwise the view hides it, and since it is not kept in fields, later toggles never
            // touch it.
            if (examColumnHeaders.isNotEmpty() && examCellRows.isNotEmpty()) {
                view.setTableItems(examRowHeaders, examColumnHeaders, examCellRows)
            } else {
                view.hideExamsTable()
            }
        }
    }

    private fun processVitalsTable(treatmentVitals: TreatmentsDetailsResponse.TreatmentsLabs?, expandFirstColumn: Boolean) {
        if (treatmentVitals != null) {
            val treatmentVitalsResponse: List<Any> =
                TreatmentTableMapper().mapTreatmentLabs(treatmentVitals)
            rowHeaders = treatmentVitalsResponse[0] as List<TextCell>
            columnHeaders = treatmentVitalsResponse[1] as List<DataCell>
            cellRows = treatmentVitalsResponse[2] as List<List<TableCell>>
        }
        // This check runs on the fields even when treatmentVitals is null, so it sees whatever
        // vitals lists they already hold.
        if (columnHeaders.isNotEmpty() && cellRows.isNotEmpty()) {
            // Auto-expand happens before the push so the view receives the table already opened.
            if (expandFirstColumn) expandFirstCollapsedColumn()
            view.setVitalsItems(rowHeaders, columnHeaders, cellRows)
        } else {
            view.hideVitalsTable()
        }
    }
}
