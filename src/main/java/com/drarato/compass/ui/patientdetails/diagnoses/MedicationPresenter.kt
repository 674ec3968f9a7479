/*
 * Drives the medication history screen. It fetches medication categories with their medications,
 * turns them into three index-aligned table lists through MedicationTableMapper and passes them to
 * a PatientHistoryView. It also fetches an embedded page URL, which reaches the view through
 * showMessage. The view is set through attachView and held as nullable state: if it is missing,
 * loads still run but every view call is skipped. loadMedications stores the request values and a
 * single-line flag, then starts the category request. retryRequest restarts either request by its
 * endpoint string, and each request is tracked by that string in the base presenter's queue.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.PatientHistoryView
import com.drarato.compass.ui.patientdetails.requests.ManageMedsErxFetcher
import com.drarato.compass.ui.patientdetails.requests.MedicationInfoFetcher
import com.drarato.compass.ui.patientdetails.requests.MedicationRequest
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * Presenter for Medication Details screen.
 * Requests for Medication information and formats it before being displayed
 */
class MedicationPresenter(
        context: Context?,
        pageTracker: PageTracker?,
        private val medicationUseCase: MedicationInfoFetcher,
        private val realtimeMedicationUseCase: MedicationRequest,
        rxSchedulersUtils: SchedulerTransformers,
        private val appCache: AppSession) :
        RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * This fetcher comes from ApiEndpoints rather than from the constructor, so it stays fixed for
     * the presenter's lifetime.
     */
    private val manageMedsErxUseCase: ManageMedsErxFetcher = ApiEndpoints.getDrFirstMedicationsIframeUrl()
    private val tag = MedicationPresenter::class.java.name
    private var view: PatientHistoryView? = null
    private var condition: String = ""
    private var selectedIndex = -1
    /**
     * Copied from loadMedications and passed to the mapper as its single-line flag. A forced
     * refresh therefore renders dose, route and frequency on one line.
     */
    private var forceRefresh = false
    /**
     * The three row lists hold the last successful mapping. They are replaced together and stay
     * empty until the first success.
     */
    private var categoryRows = emptyList<TextCell>()
    private var medicationRows = emptyList<DataCell>()
    private var tableRows = emptyList<List<TableCell>>()

    init {
        // Sets the base class's observable transformer; the requests below compose with
        // config.applySingleSchedulers instead.
        observableTransformer = config.observableTransformer<Any>()
    }

    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    fun saveDefaultTab(pos: Int) {
        // Writes to the AppSession singleton, not to the injected appCache.
        AppSession.getInstance().setSelectedTab(pos)
    }

    fun attachView(view: PatientHistoryView) {
        this.view = view
    }

    fun setCondition(condition: String) {
        this.condition = condition
    }

    fun loadIframeUrl() {
        // With no attached view, the network check is skipped and the request still runs.
        if (view?.let { checkNetwork(it) } == true) {
            return
        }

        // showNoHistory is called before the request starts, whatever its result turns out to be.
        view?.showNoHistory()
        // Request values are assigned only when both the client id and the location id are
        // non-null. In that case filterNotNull yields exactly two entries, destructured in order
        // as MRN and location. Otherwise the fetcher keeps the request values it already had.
        arrayOf(appCache.clientId, appCache.currentLocationId).let {
            if(it.all { it != null }) {
                it.filterNotNull().let { (patientMRN, location) ->
                    manageMedsErxUseCase.requestValues = ManageMedsErxFetcher.ManageMedsErxValues(patientMRN, location)
                }
            }
        }

        // Both outcomes hide the history tables first. On success, only a non-null URL is passed
        // to showMessage; a null response or URL leaves nothing further shown.
        disposables.add(manageMedsErxUseCase.createObservable()
                .compose(config.applySingleSchedulers())
                        .doOnSubscribe { addToRequestQueue("dr-first/iframe-url/destination/medications") }
                .subscribeBy(
                        onError = { t ->
                            view?.hideHistoryTables()
                            if (t is RetrofitException) {
                                // Only a RetrofitException is logged and shown; every error still
                                // goes to handleError afterwards.
                                Logger.logException(tag, t)
                                view?.showErrorMessage(DataUtils.getErrorMessage(t))
                            }
                            handleError("dr-first/iframe-url/destination/medications", t)
                        },
                        onSuccess = {manageMedsErx ->
                            view?.hideHistoryTables()
                            removeFromRequestQueue("dr-first/iframe-url/destination/medications")
                            manageMedsErx?.returnObject?.iFrameUrl?.let { view?.showMessage(it) }
                        }
                ))
    }

    fun subscribeRealtimeMedications(patientMasterId: String?) {
        // Only stores request parameters; no subscription is made here.
        realtimeMedicationUseCase.requestValues = MedicationRequest.MedicationParams(patientMasterId)
    }

    fun isMedicationEnabled() :Boolean{
        // Reads the feature set from the session singleton rather than from the injected appCache.
        return AppSession.getInstance().features.contains(4)
    }


    /**
     * Loads the medication categories and list of medications
     *@param patientMasterId id of the patient
     *@param medicationType the medication type
     *@param careId Id of the current episode of care
     * */
    fun loadMedications(patientMasterId: String,medicationType: String, careId: String,  isForceRefresh: Boolean) {
        // Values are stored before loadMedicationCategories runs, so a later retry reuses the same
        // patient, type and episode of care.
        medicationUseCase.requestValues = MedicationInfoFetcher.MedicationInfoValues(patientMasterId,medicationType, careId)
        this.forceRefresh = isForceRefresh
        loadMedicationCategories()
    }

    /**
     * Both strings must match the ones used when each request is queued; any other endpoint is
     * ignored.
     */
    override fun retryRequest(apiEndPoint: String) {
        if (apiEndPoint == "medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}") {
            loadMedicationCategories()
        } else if(apiEndPoint== "dr-first/iframe-url/destination/medications"){
            loadIframeUrl()
        }
    }


    /**
     * Loads the medication categories and list of medications.
     * The response is then processed to map to the UI model for the UI table.
     * A category will have a list of medications.
     * */
    private fun loadMedicationCategories() {
        // Proceeds when the view is absent or when the network check returns false.
        if (view?.let { checkNetwork(it) } != true) {
            view?.showProgress()
            disposables.add(
                    medicationUseCase.createObservable()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe { addToRequestQueue("medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}") }
                    .subscribeBy(
                            onError = {
                                view?.hideProgress()
                                if (it is RetrofitException) {
                                    // For a RetrofitException, the request is removed from the
                                    // queue here and handleError is not called.
                                    view?.showErrorMessage(DataUtils.getErrorMessage(it))
                                    // Other error types are passed to handleError.
                                    removeFromRequestQueue("medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}")
                                } else {
                                    handleError("medication/categories/patient/{patientMasterID}/type/{medicationType}/episodeofcare/{episodeOfCareID}", it)
                                }
                            },
                            onSuccess = { response ->
                                view?.hideProgress()
                                val returnObject = response.returnObject
                                if (returnObject.isNullOrEmpty()) {
                                    // A null or empty result calls showLoading rather than
                                    // clearing the tables, and the stored row lists keep their
                                    // previous contents.
                                    view?.showLoading()
                                } else {
                                    // mapToRows returns a three-element list, destructured in
                                    // order as category cells, medication cells and table rows;
                                    // the casts rely on that order.
                                    MedicationTableMapper().mapToRows(returnObject, forceRefresh).let { (categories, medications, tables) ->
                                        categoryRows = categories as List<TextCell>
                                        medicationRows = medications as List<DataCell>
                                        tableRows = tables as List<List<TableCell>>
                                        // All three stored lists are sent in one call, so the view
                                        // receives rows that line up by index.
                                        view?.showHistoryTables(categoryRows, medicationRows, tableRows)
                                    }
                                }
                            }
                    ))

        }
    }
}
