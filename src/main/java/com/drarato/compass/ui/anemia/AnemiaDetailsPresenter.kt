/*
 * Loads a patient's anemia data through AnemiaDetailsUseCase and turns it into calls on
 * AnemiaDetailsView. loadAnemiaDetails stores the ids on the use case and then fetches. The fetch
 * applies the schedulers from config, adds the endpoint to the request queue, and on success maps
 * the response into row headers, column headers and cells before passing the return object on for
 * the cards. Failures go to handleError with the same endpoint string that retryRequest matches,
 * so a retry runs the fetch again with the stored ids.
 */
package com.drarato.compass.ui.anemia

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker

import io.reactivex.rxjava3.kotlin.subscribeBy

import java.lang.ref.WeakReference

class AnemiaDetailsPresenter
constructor(context: Context?,
            private var weakView: WeakReference<AnemiaDetailsView>,
            pageTracker: PageTracker?,
            private val anemiaDetailsUseCase: AnemiaDetailsUseCase,
            rxSchedulersUtils: SchedulerTransformers,
            private val deviceUtils: TabletChecker)
    : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    private val tag = AnemiaDetailsPresenter::class.java.name
    // These hold the table parts from the latest successful response and stay empty until then.
    private var rowHeaders: List<TextCell> = emptyList()
    private var columnHeaders: List<DataCell> = emptyList()
    private var cellValues: List<List<TableCell>> = emptyList()

    private fun getView(): AnemiaDetailsView? = weakView.get()

    private fun fetchAnemiaDetails() {
        val view = getView()

        if (view == null || !checkNetwork(view)) {
            getView()?.showProgress()

            disposables.add(anemiaDetailsUseCase.loadAnemiaDetails()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe({ addToRequestQueue("patientdetails/anemia/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") })
                    .subscribeBy({ error ->
                        getView()?.hideProgress()

                        (error as? RetrofitException)?.let {
                            CrashlyticsLogger.recordException(Exception("Retrofit exception when retrieving Anemia data"))
                            getView()?.showErrorMessage(DataUtils.getErrorMessage(it))
                        }

                        getView()?.showError()

                        handleError(
                            "patientdetails/anemia/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}",
                            error)
                    }, { anemiaDetailsResponse ->
                        getView()?.hideProgress()

                        // A null response or null return object shows the error state and ends
                        // this success handler without mapping.
                        checkNotNull(anemiaDetailsResponse?.returnObject, {
                            getView()?.showError()
                            return@subscribeBy
                        }).run {

                            // The result of buildTable is read by position: row headers at 0,
                            // column headers at 1 and cells at 2.
                            val labsDataHolder = AnemiaLabsMapper().buildTable(anemiaDetailsResponse)

                            rowHeaders = labsDataHolder[0] as List<TextCell>
                            columnHeaders = labsDataHolder[1] as List<DataCell>
                            cellValues = labsDataHolder[2] as List<List<TableCell>>

                            // An empty column header list or an empty cell list is treated as
                            // having no data.
                            if (columnHeaders.isEmpty() || cellValues.isEmpty()) {
                                getView()?.hideProgress()
                                getView()?.showError()
                            } else {
                                getView()?.hideProgress()
                                getView()?.showLabsTable(rowHeaders, columnHeaders, cellValues)

                                // The warning shows when the flags contain "units"; a null
                                // anemiaLabs or null flags gives null, which the == true check
                                // treats as false.
                                if (anemiaDetailsResponse.returnObject?.anemiaLabs?.flags?.contains("units") == true) {
                                    getView()?.showUnitsWarning()
                                }
                            }

                            // The cards are shown for any non-null return object, even when the
                            // table went to the error state.
                            anemiaDetailsResponse.returnObject?.let { getView()?.showAnemiaDetails(it) }
                        }
                    }))
        }
    }

    override fun retryRequest(apiEndPoint: String) {
        // The string must exactly match the one given to addToRequestQueue and handleError.
        if (apiEndPoint == "patientdetails/anemia/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") {
            fetchAnemiaDetails()
        }
    }

    fun loadAnemiaDetails(patientMasterId: String, episodeOfCareId: String) {
        // The ids are stored on the use case first, because fetchAnemiaDetails takes no arguments
        // and retries reuse them.
        anemiaDetailsUseCase.requestValues = AnemiaDetailsUseCase.AnemiaParams(patientMasterId, episodeOfCareId)
        fetchAnemiaDetails()
    }
}
