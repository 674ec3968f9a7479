/*
 * Loads PD access details for a patient episode and turns them into tables and details on a
 * PdAccessView. getPdPatientDetailsAccess stores the ids in the request's requestValues, and then
 * loadPdAccessDetails checks the network, shows progress and subscribes to a Maybe keyed by the
 * endpoint template string. On success, AccessDetailsMapper splits the response into three row
 * lists kept in fields, the tables show when the telecom and detail lists both have rows, and the
 * access object is shown on its own. retryRequest reloads when given the same endpoint string.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.PdAccessDetailsRequest
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class PdAccessPresenter(
    context: Context?,
    private val view: PdAccessView,
    pageTracker: PageTracker?,
    private val pdPatientDetailsAccessUseCase: PdAccessDetailsRequest,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), PdAccessCallback {
    private val className = PdAccessPresenter::class.java.name
    /**
     * These fields are filled on each success from the mapper's result at positions 0, 1 and 2, so
     * that result must hold at least three lists in that order; they stay empty until the first
     * success.
     */
    private var tableRows = listOf<TextCell>()
    private var telecomRows = listOf<DataCell>()
    private var detailRows = listOf<List<TableCell>>()

    init {
        observableTransformer = config.observableTransformer<Any>()
    }

    /**
     * hideProgress is the first call in both onError and onSuccess, so progress clears on every
     * finished request.
     */
    private fun loadPdAccessDetails() {
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        // Uses config.maybeTransformer() rather than observableTransformer, so one result arrives through
        // onSuccess. The endpoint template is the request key shared by addRequest, removeRequest,
        // handleError and retryRequest.
        disposables.add(pdPatientDetailsAccessUseCase.buildObservable().compose(config.maybeTransformer())
            .doOnSubscribe { addToRequestQueue("patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
            .subscribeBy(onError = {
                view.hideProgress()
                if (it is RetrofitException) {
                    // Only a RetrofitException is logged and shown as a message; every error ends
                    // in showNoRecords and handleError.
                    Logger.logException(className, it)
                    view.showErrorMessage(DataUtils.getErrorMessage(it))
                }
                view.showNoRecords()
                handleError("patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", it)
            }, onSuccess = {
                view.hideProgress()
                removeFromRequestQueue("patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}")
                val response = it as PdAccessDetailsResponse
                val accessDetailsTableList = AccessDetailsMapper().toAccessItems(response)
                tableRows = accessDetailsTableList[0] as List<TextCell>
                telecomRows = accessDetailsTableList[1] as List<DataCell>
                detailRows = accessDetailsTableList[2] as List<List<TableCell>>
                if (telecomRows.isNotEmpty() && detailRows.isNotEmpty()) {
                    // The tables show only when telecomRows and detailRows are both non-empty,
                    // while tableRows may be empty.
                    view.showAccessTables(tableRows, telecomRows, detailRows)
                    if (deviceUtils.isPhone()) {
                        // A missing returnObject, accessTable or flags counts as no units, and
                        // showUnits runs only on phones and only after the tables were shown.
                        val isUnits = response.returnObject?.accessTable?.flags?.contains("units") ?: false
                        if (isUnits) view.showUnits()
                    }
                }
                if (response.returnObject?.access != null) {
                    // Progress is hidden here only when access is null. When access is present,
                    // showAccessDetails runs and showNoRecords is not called here.
                    response.returnObject?.let { returnObj ->
                        view.showAccessDetails(returnObj)
                    }
                } else {
                    // This runs even when the tables above were shown, so a response with rows but
                    // a null access object gets both showAccessTables and showNoRecords.
                    view.showNoRecords()
                }
            }
            ))
    }

    override fun getPdPatientDetailsAccess(patientMasterID: String, episodeOfCareId: String) {
        pdPatientDetailsAccessUseCase.requestValues =
            PdAccessDetailsRequest.PdAccessDetailsValues(
                patientMasterID, episodeOfCareId
            )
        // The ids go into requestValues before the load so the built request uses them; a retry
        // reuses whatever values were stored last.
        loadPdAccessDetails()
    }

    override fun retryRequest(apiEndPoint: String) {
        // Any endpoint other than the pd-access template is ignored.
        when (apiEndPoint) {
            "patientdetails/pd-access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}" -> loadPdAccessDetails()
        }
    }
}
