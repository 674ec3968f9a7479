/*
 * Loads a patient's PD treatments table through PdTreatmentsFetcher and drives a ViewPagerView
 * with the result. loadTreatments stores the patient params and the refresh flag, then runs
 * fetchTreatments. The Rx single runs on the schedulers from config and records the endpoint in
 * the request queue on subscribe. On success it maps the table into row header, column header and
 * cell lists held in fields. toggleCell flips a cell in those lists and redraws, and retryRequest
 * repeats the fetch for the matching endpoint.
 */
package com.drarato.compass.ui.tableview.mvp

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.clinical.treatment.pd.PdTreatmentsFetcher
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetail.hhdtreatments.mvp.ViewPagerView
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class TreatmentsDetailsPresenter(context: Context?, private val view: ViewPagerView,
                                  pageTracker: PageTracker?,
                                  private val treatmentsDetailsUseCase: PdTreatmentsFetcher,
                                  rxSchedulersUtils: SchedulerTransformers) :
    RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    private var rowHeaders: List<TextCell> = emptyList()
    private var columnHeaders: List<DataCell> = emptyList()
    private var cellValues: List<List<TableCell>> = emptyList()
    private val className = TreatmentsDetailsPresenter::class.java.name
    private var forceRefresh  = false
    /**
     * Only ever set to true here; a later response without the flag leaves it true.
     */
    var isShowWeekDay: Boolean = false
        private set

    /**
     * The disposable is not used; the queued endpoint string must match the one passed to
     * handleError and the one retryRequest checks.
     */
    private fun addTreatmentsRequestToQueue(d: Disposable?) {
        addToRequestQueue("patientdetails/PD-Treatments/patient/{patientMasterID}")
    }

    fun loadTreatments(forceRefresh :Boolean,patientMasterID: String) {
        this@TreatmentsDetailsPresenter.forceRefresh = forceRefresh
        // The params stay on the fetcher, so a retry reuses the last patient id.
        treatmentsDetailsUseCase.requestValues = PdTreatmentsFetcher.Params(patientMasterID)
        fetchTreatments(forceRefresh)
    }

    /**
     * fetchTreatments
     * Fetch treatments for a patient
     */
    private fun fetchTreatments(forceRefresh: Boolean) {
        // When checkNetwork reports true, no progress is shown and no request starts.
        if (checkNetwork(view)){
            return
        }
        view.showProgress()
        disposables.add(
            treatmentsDetailsUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { disposable : Disposable ->
                    addTreatmentsRequestToQueue(disposable)
                }.subscribeBy({ throwable ->
            view.hideProgress()
            // Only RetrofitException is logged and shown as a message; every error still ends in
            // release.
            if (throwable is RetrofitException) {
                Logger.logException(
                    className,
                    throwable
                )
                view.showErrorMessage(DataUtils.getErrorMessage(throwable))
            }
            view.release()
            // Passing this exact endpoint string is what lets retryRequest recognize the request
            // later.
            handleError("patientdetails/PD-Treatments/patient/{patientMasterID}", throwable)
        }) { response ->
            view.hideProgress()
            val responseObject = response?.returnObject
            if (responseObject != null) {
                val tableData = responseObject.treatmentsTable
                val  headers = tableData?.header;
                val  body = tableData?.rows;

                if (tableData != null && tableData.flags != null) {
                    if (tableData.flags?.contains("ShowWeekDay") == true) {
                        isShowWeekDay=true
                    }
                }

                // Example: a header list that is empty, or null, leads to release even when rows
                // are present.
                if (listOf(headers, body).any { it == null || it.isEmpty() }) {
                    view.release()
                } else {
                    if (tableData != null) {
                        // map the table data into row headers, column headers and cells
                        val dataList: List<*> =
                            TableDataMapper().mapTable(tableData)
                        // mapTable returns row headers, column headers and cells at indexes 0, 1
                        // and 2; the unchecked casts rely on that order.
                        this@TreatmentsDetailsPresenter.rowHeaders = dataList.get(0) as List<TextCell>;
                        this@TreatmentsDetailsPresenter.columnHeaders = dataList.get(1) as List<DataCell>;
                        this@TreatmentsDetailsPresenter.cellValues = dataList.get(2) as List<List<TableCell>>;
                    }

                    // Row headers are not checked; empty column headers or empty cells show the
                    // empty message instead.
                    if (!columnHeaders.isEmpty() && !cellValues.isEmpty()){
                        view.showTable(rowHeaders, columnHeaders, cellValues)
                    } else {
                        view.showEmptyMessage()
                    }

                }
            } else {
                view.release()
            }
        })
    }

    fun toggleCell(rowPosition: Int, columnPosition: MutableList<Int>) {
        // Example: [2, 1] flips child 1 of the cell at column 2, while [2] flips that cell itself;
        // indexes outside the lists throw.
        var toggledCell  =  cellValues?.get(rowPosition)?.get(columnPosition[0]);
        if (columnPosition.size > 1) {
            toggledCell =   toggledCell?.childCells?.get(columnPosition[1])
            if (toggledCell != null) {
                toggledCell.editable = !toggledCell.editable;
            }
        } else {
            if (toggledCell != null) {
                toggledCell.editable = !toggledCell.editable;
            }
        }
        // Redraws the whole table from the stored lists, which now hold the flipped editable flag.
        view.showTable(rowHeaders, columnHeaders, cellValues)
    }

    /**
     * Retries the treatments request when its endpoint is given.
     *
     * @param apiEndPoint endpoint of the request to retry
     */
    override fun retryRequest(apiEndPoint: String) {
        // Any other endpoint is ignored; the fetch reuses the last stored forceRefresh value.
        when (apiEndPoint) {
            "patientdetails/PD-Treatments/patient/{patientMasterID}" -> {
                fetchTreatments(forceRefresh)
            }
        }
    }

}
