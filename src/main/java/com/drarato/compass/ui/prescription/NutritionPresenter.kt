/*
 * Loads nutrition details for one patient and episode of care and turns the response into table
 * data for the screen. fetchNutritionDetails stores the ids on the fetcher, and
 * requestNutritionDetails then runs the request on the configured schedulers. The request is
 * tracked in the request queue under an endpoint template string. On success,
 * NutritionDetailsMapper splits the response into header, column and row cells, and the view gets
 * either the tables or an empty state. retryRequest re-runs the same request from the stored ids.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.NutritionDetailsFetcher
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class NutritionPresenter(context: Context?,
                         private val view: NutritionView,
                         pageTracker: PageTracker?,
                         private val nutritionDetailsUseCase: NutritionDetailsFetcher,
                         rxSchedulersUtils: SchedulerTransformers,
                         private val deviceUtils: TabletChecker)
    : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * Tag passed to Logger when a RetrofitException is logged.
     */
    private val tag = NutritionPresenter::class.java.name

    /**
     * Last mapped table data. These three fields are replaced together only when a success
     * response carries a returnObject.
     */
    private var headerItems: List<TextCell> = listOf()
    private var columnItems: List<DataCell> = listOf()
    private var rowItems: List<List<TableCell>> = listOf()

    fun fetchNutritionDetails(patientMasterID: String, episodeOfCareID: String) {
        // The ids are kept on the fetcher rather than passed along, so retryRequest can re-run
        // requestNutritionDetails without them.
        nutritionDetailsUseCase.requestValues = NutritionDetailsFetcher.NutritionDetailsValues(patientMasterID, episodeOfCareID)
        requestNutritionDetails()
    }

    private fun requestNutritionDetails() {
        // When checkNetwork returns true, nothing is subscribed and no progress indicator is
        // shown.
        if (checkNetwork(view)) return
        view.showProgress()
        // This endpoint template string is the key used by addToRequestQueue,
        // removeFromRequestQueue, handleError and retryRequest, so all four must match exactly.
        disposables.add(
                nutritionDetailsUseCase.createObservable()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe { addToRequestQueue("patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
                        .subscribeBy(
                                onError = { err ->
                                    view.hideProgress()
                                    when (err) {
                                        is RetrofitException -> {
                                            // Only a RetrofitException is logged and given a user
                                            // message; any other error goes straight to the empty
                                            // state and handleError.
                                            Logger.logException(tag, err)
                                            view.showErrorMessage(DataUtils.getErrorMessage(err))
                                        }
                                    }
                                    view.showEmptyState()
                                    handleError("patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", err)
                                },
                                onSuccess = { response ->
                                    removeFromRequestQueue("patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
                                    view.hideProgress()
                                    response?.returnObject?.let {
                                        // The mapper returns a list whose index 0 holds header
                                        // TextCells, index 1 column DataCells and index 2 rows of
                                        // TableCells; the casts rely on that order.
                                        val mapper = NutritionDetailsMapper()
                                        val items = mapper.toNutritionItems(response)
                                        headerItems = items[0] as List<TextCell>
                                        columnItems = items[1] as List<DataCell>
                                        rowItems = items[2] as List<List<TableCell>>

                                        // Tables are shown only when both columns and rows have
                                        // entries; headers alone fall through to the empty state.
                                        if (columnItems.isNotEmpty() && rowItems.isNotEmpty()) {
                                            view.hideProgress()
                                            view.showNutritionTables(headerItems, columnItems, rowItems)
                                            // True only when flags is non-null and contains
                                            // "units"; a null anywhere in the chain evaluates to
                                            // null, which is not true.
                                            if (response.returnObject?.nutritionLabs?.flags?.contains("units") == true) {
                                                view.showUnitsNote()
                                            }
                                        } else {
                                            view.hideProgress()
                                            view.showEmptyState()
                                        }

                                        // This runs whichever branch was taken above, so the
                                        // details show even alongside the empty state.
                                        response.returnObject?.let { view.showNutritionDetails(it) }
                                    } ?: view.showEmptyState()
                                }))
    }

    /**
     * Only the nutrition endpoint string is matched; any other endpoint is ignored.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "patientdetails/nutrition/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}" -> requestNutritionDetails()
        }
    }

}
