/*
 * Loads the diagnoses for one patient and episode of care and passes them to a list view. It can
 * also turn a diagnosis list into two-column table data. loadDiagnoses stores the patient and care
 * ids on the use case, then fetchDiagnoses runs the request and tracks it in the request queue
 * under the same key that retryRequest matches. buildDiagnosisTable is a separate public step and
 * does not touch the network.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import android.text.TextUtils
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.DiagnosisResponseObject
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.DiagnosisListView
import com.drarato.compass.ui.patientdetails.requests.DiagnosisRequest
import com.drarato.compass.ui.patientdetails.requests.DiagnosisRequest.DiagnosisValues
import com.drarato.compass.ui.patientdetails.requests.TableViewData
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * Presenter for diagnosis details
 */
class DiagnosisDetailsPresenter(context: Context?, private val view: DiagnosisListView,
                                private val diagnosisUseCase: DiagnosisRequest,
                                rxSchedulersUtils: SchedulerTransformers,
                                pageTracker: PageTracker?): RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {
    private val tag = javaClass.name
    private var startDateHeader: String = ""

    init {
        // This assigns the observable transformer inherited from RequestPresenter, using the
        // shared scheduler config.
        observableTransformer = config.observableTransformer<Any>()

        // Without a context, the start date header keeps its initial value.
        context?.let {
            startDateHeader = it.getString(R.string.diagnosis_start_date)
        }
    }

    /**
     * Build the column headers of the table
     */
    private fun buildHeaders(): List<DataCell> {
        val rows: MutableList<DataCell> = ArrayList()
        // The description header uses fixed text, while the start date header comes from a string
        // resource.
        val descriptionHeader = DataCell("Diagnosis Description")
        val startDateHeader = DataCell(this.startDateHeader)
        rows.add(descriptionHeader)
        rows.add(startDateHeader)
        return rows
    }

    /**
     * Build the description and start date cells of one diagnosis row
     */
    private fun buildRow(index: Int, list: DiagnosisResponseObject): List<TableCell> {
        val row: MutableList<TableCell> = ArrayList()
        // A missing description shows a dash, and likewise a missing start date. The second
        // argument marks the column, "0" for description and "1" for start date.
        val description = TableCell(if (TextUtils.isEmpty(list.description)) "–" else list.description, "0")
        description.visible = true
        // Both cells are inserted at the same index, so with index 0 the date is added first and
        // then pushed right by the description, which gives [description, date]. An index above 0
        // would throw on the empty list.
        row.add(index, TableCell(if (!TextUtils.isEmpty(list.startDate)) DateUtils.reformatDate(list.startDate,
                DateUtils.DatePattern.MONTH_DATE_YEAR) else "–", "1"))
        row.add(index, description)
        return row
    }

    /**
     * Fetch diagnoses call
     */
    private fun fetchDiagnoses() {
        if (checkNetwork(view)) {
            return
        }

        view.showProgress()

        val source = diagnosisUseCase.buildObservable()
                .compose(config.singleTransformer())
                .doOnSubscribe { addToRequestQueue("diagnosis/{patientMasterID}/{episodeOfCareID}") }

        disposables.add(source.subscribeBy(

                //// onSuccess
                onSuccess = { response ->
                    view.hideProgress()

                    val returnObject = response.returnObject
                    if (returnObject.isNullOrEmpty()) {
                        // A null or empty result still reaches the view as an empty list, so the
                        // view is always updated.
                        view.showDiagnoses(emptyList())

                    } else {
                        // returnObject is read again here, so let is needed to unwrap the nullable
                        // value.
                        response.returnObject?.let {
                            view.showDiagnoses(it)
                        }
                    }
                },

                //// onError
                onError = { t ->
                    view.hideProgress()
                    if (t is RetrofitException) {
                        Logger.logException(tag, t)

                        view.showErrorMessage(DataUtils.getErrorMessage(t))
                    }

                    handleError("diagnosis/{patientMasterID}/{episodeOfCareID}", t)
                }
        ))
    }

    /**
     * Only the diagnoses key triggers a refetch, which reuses the ids last set by loadDiagnoses.
     */
    override fun retryRequest(apiEndPoint: String) {
        val diagnosisEndPoint = "diagnosis/{patientMasterID}/{episodeOfCareID}"

        when (apiEndPoint) {
            diagnosisEndPoint -> {
                fetchDiagnoses()
            }
        }
    }

    /**
     * Load diagnoses for the given patient and episode of care
     */
    fun loadDiagnoses(patientMasterID: String, careId: String) {
        diagnosisUseCase.requestValues = DiagnosisValues(patientMasterID, careId)

        fetchDiagnoses()
    }

    /**
     * Build table data
     */
    fun buildDiagnosisTable(diagnosisList: List<DiagnosisResponseObject>): TableViewData {
        val rowHeaders: MutableList<TextCell> = ArrayList()
        val cellValues: MutableList<List<TableCell>> = ArrayList()

        for (diagnosisResponseObject in diagnosisList) {
            // Each diagnosis adds one row header and one data row, so both lists keep the same
            // length and order.
            rowHeaders.add(TextCell(diagnosisResponseObject.codeName))

            cellValues.add(buildRow(0, diagnosisResponseObject))
        }

        val columnHeaders: List<DataCell> = buildHeaders()
        // The fourth argument is passed as null.
        return TableViewData(rowHeaders, columnHeaders, cellValues, null)
    }
}
