/*
 * Loads the diagnosis categories of an episode of care and shows them as a table, and submits
 * onset-date edits and problem voids for a single diagnosis. loadDiagnosisCategories stores the
 * request values on the use case before fetchDiagnosisCategories runs, and the fetch reads them
 * from there. A successful response fills the flat items list read by getItem and the three table
 * lists handed to view.showTables. Each call is tracked in the request queue under an endpoint
 * key, and retryRequest matches that key to refetch. editOnsetDate and voidProblem build a
 * Problem, store the values on their use case, and then subscribe.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.EditOnsetDateRequest
import com.drarato.compass.network.request.Problem
import com.drarato.compass.network.request.VoidProblemListRequest
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.TableDataView
import com.drarato.compass.ui.patientdetails.requests.DiagnosisCategoriesRequest
import com.drarato.compass.ui.patientdetails.requests.DiagnosisCategoriesRequest.DiagnosisCategoriesValues
import com.drarato.compass.ui.patientdetails.requests.EditOnsetDateSubmitRequest
import com.drarato.compass.ui.patientdetails.requests.EditOnsetDateSubmitRequest.EditOnsetDateValues
import com.drarato.compass.ui.patientdetails.requests.VoidProblemListSubmitter
import com.drarato.compass.ui.patientdetails.requests.VoidProblemListSubmitter.VoidProblemListValues
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Presenter for Diagnoses categories list
 */
class DiagnosisCategoriesPresenter(context: Context?, private val view: TableDataView,
                                   private val diagnosisCategoriesUseCase: DiagnosisCategoriesRequest,
                                   private val voidProblemListUseCase: VoidProblemListSubmitter,
                                   rxSchedulersUtils: SchedulerTransformers,
                                   pageTracker: PageTracker?): RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    private val context: Context? = context
    private val tag: String = javaClass.name

    /**
     * Hold the last table built from a response; they start empty, and a success response that
     * builds no new table leaves them unchanged.
     */
    private var categories: List<TextCell> = emptyList()
    private var headers: List<DataCell> = emptyList()
    private var rows: List<List<TableCell>> = emptyList()

    /**
     * Unlike the other use cases, this one comes from ApiEndpoints instead of the constructor.
     */
    private val editOnsetDateUseCase: EditOnsetDateSubmitRequest = ApiEndpoints.editOnset()
    /**
     * Holds the most recent request built by editOnsetDate.
     */
    private var editOnsetDateRequest: EditOnsetDateRequest? = null

    /**
     * Category names and diagnosis objects in response order, read by position through getItem.
     */
    private val items: MutableList<Any> = ArrayList()

    /**
     * Fetch Diagnosis categories
     */
    private fun fetchDiagnosisCategories() {
        // When checkNetwork returns true, the fetch stops before any progress is shown.
        if (checkNetwork(view)) {
            return
        }

        view.showProgress()

        // The queue key set here is the same string that handleError receives and that
        // retryRequest matches.
        val source = diagnosisCategoriesUseCase.buildObservable()
                .compose(config.singleTransformer())
                .doOnSubscribe { addToRequestQueue("diagnosis/categories/episodeofcare/{episodeOfCareID}") }

        disposables.add(source.subscribeBy(
                ///onSuccess
                onSuccess = { response: DiagnosisCategoriesResponse ->
                    view.hideProgress()
                    val list = response.returnObject
                    buildCategoryItems(list?.filterNotNull())

                    if (list.isNullOrEmpty()) {
                        // A null or empty list only hides loading, so showTables is not called and
                        // the previous table stays in place.
                        view.hideLoading()
                    } else {
                        // Runs only when both the categories and the context are present
                        NullSafety.ifAllNotNull(list, context) { (safeList, context) ->
                            val buildTableData = DiagnosisTableBuilder().buildTableData(
                                    safeList as List<DiagnosisCategoriesResponse.ReturnObject>, context as Context)
                            // DiagnosisTableBuilder returns exactly three entries in this order:
                            // category rows, headers, data rows.
                            val (categoryRows, headerRows, dataRows) = buildTableData

                            categories = categoryRows as List<TextCell>
                            headers = headerRows as List<DataCell>
                            rows = dataRows as List<List<TableCell>>
                        }

                        // If context is null the block above is skipped, so this shows whatever
                        // lists were stored before, which are empty on the first load.
                        view.showTables(categories, headers, rows)
                    }
                },
                ///onError
                onError = { t ->
                    view.hideProgress()
                    if (t is RetrofitException) {
                        // Only a RetrofitException is logged and shown as a message, but every
                        // error hides loading and goes to handleError.
                        Logger.logException(tag, t)

                        view.showErrorMessage(DataUtils.getErrorMessage(t))
                    }

                    view.hideLoading()
                    handleError("diagnosis/categories/episodeofcare/{episodeOfCareID}", t)
                }
        ))
    }

    /**
     * Build the flat item list of category names and diagnoses
     */
    private fun buildCategoryItems(list: List<DiagnosisCategoriesResponse.ReturnObject>?) {
        // The list is cleared before the empty check, so an empty response also leaves getItem
        // with nothing to return.
        items.clear()
        if (list.isNullOrEmpty()) {
            return
        }

        // For example, category A with diagnoses d1 and d2, followed by category B with none,
        // gives ["A", d1, d2, "B"], and getItem(1) returns d1.
        for (category in list) {
            val categoryName = category.categoryName
            // A category with a null name adds no entry, but its diagnoses are still added.
            if (categoryName != null) {
                items.add(categoryName)
            }

            val diagnoses = category.diagnoses
            if (diagnoses != null) {
                for (diagnosis in diagnoses) {
                    items.add(diagnosis)
                }
            }
        }
    }

    /**
     * Perform edit onset date submission call
     */
    private fun submitEditOnsetDate() {
        val editOnsetObservable = editOnsetDateUseCase.buildObservable()

        // doOnSubscribe is upstream of subscribeOn, so addToRequestQueue runs on an io thread. doFinally
        // removes the key after success, error or dispose.
        disposables.add(editOnsetObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addToRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/editonset") }
                .subscribeOn(Schedulers.io())
                .doFinally { removeFromRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/editonset") }
                .subscribe({ view.onTimeout() }, { exception ->
                    if (exception is RetrofitException) {
                        // An edit-onset failure is only logged; unlike the void flow, no message
                        // is shown to the view.
                        Logger.logException(tag, exception)
                    } else {
                        Logger.logFailure(tag, exception.toString())
                    }

                    removeFromRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/editonset")
                }))
    }

    /**
     * Perform void problem submission call
     */
    private fun submitVoidProblem() {
        // On success the view's onTimeout is called, as in the edit-onset flow.
        val voidProblemObservable = voidProblemListUseCase.createObservable()

        disposables.add(voidProblemObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addToRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/void") }
                .subscribeOn(Schedulers.io())
                .doFinally { removeFromRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/void") }
                .subscribe({ view.onTimeout() }, { exception ->
                    if (exception is RetrofitException) {
                        Logger.logException(tag, exception)
                        view.showErrorMessage(DataUtils.getErrorMessage(exception))
                    }

                    removeFromRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/void")
                }))
    }

    /**
     * Only the categories key triggers a refetch, and any other key is ignored. A refetch reuses
     * the careId last set by loadDiagnosisCategories.
     */
    override fun retryRequest(apiEndPoint: String) {
        val categoriesApiEndPoint = "diagnosis/categories/episodeofcare/{episodeOfCareID}"
        when(apiEndPoint) {
            categoriesApiEndPoint -> {
                fetchDiagnosisCategories()
            }
        }
    }

    /**
     * The values must be set before fetching because the use case builds its request from them.
     */
    fun loadDiagnosisCategories(careId: String) {
        diagnosisCategoriesUseCase.requestValues = DiagnosisCategoriesValues(
                careId = careId
        )

        fetchDiagnosisCategories()
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside items, which is empty until a
     * successful response arrives.
     */
    fun getItem(index: Int): Any {
        return items[index]
    }

    /**
     * Submit a new onset date for the given problem
     */
    fun editOnsetDate(episodeOfCareId: String, patientMasterId: String, diagnosisFhirResourceId: String?, icd10Code: String?, diagnosisDescription: String?,
                      onsetDate: String?, isEditable: Boolean?) {

        val request: Problem = Problem.Builder()
                .diagnosisFhirResourceId(diagnosisFhirResourceId)
                .icd10Code(icd10Code)
                .diagnosisDescription(diagnosisDescription)
                .onsetDate(onsetDate)
                .isEditable(isEditable)
                .build()

        // The same onsetDate is used both as the date to update and inside the problem.
        editOnsetDateRequest = EditOnsetDateRequest.Builder().dateToUpdate(onsetDate)
                .problem(request).build()

        editOnsetDateRequest?.let {
            editOnsetDateUseCase.requestValues = EditOnsetDateValues(
                    careId = episodeOfCareId,
                    patientMasterId = patientMasterId,
                    editOnsetDateRequest = it
            )
        }

        // This must run after the values are assigned above, since the observable is built from
        // them.
        submitEditOnsetDate()
    }

    /**
     * Void the given problem
     */
    fun voidProblem(episodeOfCareId: String, patientMasterId: String, diagnosisFhirResourceId: String?, icd10Code: String?, diagnosisDescription: String?,
                    onsetDate: String?, isEditable: Boolean?) {

        val request: VoidProblemListRequest = VoidProblemListRequest.Builder()
                .problem(Problem.Builder().diagnosisFhirResourceId(diagnosisFhirResourceId)
                        .icd10Code(icd10Code).diagnosisDescription(diagnosisDescription)
                        .onsetDate(onsetDate).isEditable(isEditable)
                        .build()).build()

        // The void call reads these values when submitVoidProblem builds its observable, so they
        // must be assigned first.
        voidProblemListUseCase.requestValues = VoidProblemListValues(
                careId = episodeOfCareId,
                patientMasterId = patientMasterId,
                voidProblemListRequest = request
        )

        submitVoidProblem()
    }

}
