/*
 * Drives the HHD treatments screen. loadForPatient stores the patient id on the use case and
 * starts fetchTreatments, which checks the network, shows progress and subscribes to the request
 * on the configured schedulers. On success, applyLabs maps the treatments table with
 * LabsTableMapper and shows it with showTable, then applyVitals maps the vitals table and passes
 * it to updateTable. Missing data ends in hideLoading or showError. rowHeaders, columnHeaders and
 * cellValues hold whichever table was mapped last, and retryRequest refetches only for this
 * screen's endpoint string.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.HhdTreatmentsDetailsResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class HhdTreatmentsPresenter(
    context: Context?, private val view: TableItemView,
    pageTracker: PageTracker?, private val treatmentsDetailsUseCase: HhdTreatmentsDetailsUseCase,
    rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    private var rowHeaders: List<TextCell> = arrayListOf()
    private var columnHeaders: List<DataCell> = arrayListOf()
    private var cellValues: List<List<TableCell>> = arrayListOf()
    var showWeekDay = false
    private val tag = HhdTreatmentsPresenter::class.java.name;

    private fun fetchTreatments() {
        // A true result from checkNetwork ends the fetch before progress is shown or any request
        // is made.
        if (checkNetwork(view)) {
            return
        }

        view.showProgress()

        // The subscription is kept in disposables, and doOnSubscribe records the same endpoint
        // string that handleError and retryRequest compare against.
        disposables.add(
            treatmentsDetailsUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("patientdetails/hhd-treatments/patient/{patientMasterID}") }
                .subscribeBy(
                    onSuccess = { response ->
                        view.hideProgress()

                        if (!listOf(
                                response?.returnObject, response?.returnObject?.treatmentsTable
                            ).all { it != null }
                        ) {
                            // A missing returnObject or treatments table stops here, so neither
                            // table is drawn.
                            view.hideLoading()
                            return@subscribeBy
                        }

                        applyLabs(response)

                        //response.getReturnObject() nullCheck for below condition
                        if (response.returnObject?.vitalsTable != null)
                            applyVitals(response)
                        else view.showError()

                    }, onError = { res: Throwable ->
                        view.hideProgress()
                        if (res is RetrofitException) {
                            // Only a RetrofitException is logged and shown as a message, but every
                            // error still reaches handleError with the endpoint key.
                            Logger.logException(tag, res)
                            view.showErrorMessage(DataUtils.getErrorMessage(res))
                        }
                        view.hideLoading()
                        handleError("patientdetails/hhd-treatments/patient/{patientMasterID}", res)
                    }
                )
        )
    }

    private fun applyLabs(response: HhdTreatmentsDetailsResponse) {

        val treatmentsLabs = response.returnObject?.treatmentsTable

        // Nothing here clears showWeekDay, so once a response carries the flag it stays true for
        // later loads.
        if (treatmentsLabs?.flags?.contains("ShowWeekDay") == true) {
            showWeekDay = true
        }

        // An empty header or row list hides loading and returns, yet onSuccess still goes on to
        // handle the vitals table afterwards.
        if (listOf(
                treatmentsLabs?.header,
                treatmentsLabs?.rows
            ).any { it.isNullOrEmpty() }
        ) {
            view.hideLoading()
            return
        }

        // toTables returns three lists, in this order: row headers, column headers and cell rows.
        // The casts below unpack them by index.
        val results = LabsTableMapper().toTables(treatmentsLabs!!);

        rowHeaders = results[0] as List<TextCell>
        columnHeaders = results[1] as List<DataCell>
        cellValues = results[2] as List<List<TableCell>>

        if (!columnHeaders.isNullOrEmpty() && !cellValues.isNullOrEmpty()) {
            view.showTable(rowHeaders, columnHeaders, cellValues)
        } else {
            // A mapping without columns or cells asks the view to refresh instead of drawing a
            // table.
            view.onRefresh()
        }
    }

    /**
     * Unlike applyLabs, every missing-data case here ends in showError. A complete table goes to
     * updateTable, which runs after showTable has already drawn the treatments table.
     */
    private fun applyVitals(response: HhdTreatmentsDetailsResponse) {

        val treatmentsVital = response.returnObject?.vitalsTable

        if (listOf(
                treatmentsVital?.header,
                treatmentsVital?.rows
            ).any { it.isNullOrEmpty() }
        ) {
            view.showError()
            return
        }

        val results = LabsTableMapper().toTables(treatmentsVital!!);

        // These overwrite the fields that applyLabs filled, so the fields end up holding the
        // vitals table.
        rowHeaders = results[0] as List<TextCell>
        columnHeaders = results[1] as List<DataCell>
        cellValues = results[2] as List<List<TableCell>>

        if (!columnHeaders.isNullOrEmpty() && !cellValues.isNullOrEmpty()) {
            view.updateTable(rowHeaders, columnHeaders, cellValues)
        } else view.showError()
    }

    /**
     * The use case reads these parameters in execute, so they are set before the fetch starts.
     */
    fun loadForPatient(patientMasterID: String) {
        treatmentsDetailsUseCase.requestValues = HhdTreatmentsDetailsUseCase.Params(patientMasterID)
        fetchTreatments()
    }

    override fun retryRequest(apiEndPoint: String) {
        // The string must match the one passed to addToRequestQueue and handleError, or retries
        // are ignored.
        if (apiEndPoint == "patientdetails/hhd-treatments/patient/{patientMasterID}") fetchTreatments()
    }
}
