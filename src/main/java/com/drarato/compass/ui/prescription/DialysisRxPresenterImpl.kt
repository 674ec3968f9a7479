/*
 * Fetches a dialysis prescription for a patient, episode and modality and passes the result to its
 * view. getDialysisRxDetails stores the three values on the request use case, then loadDialysisRx
 * subscribes, queues the endpoint key and shows progress until a reply arrives. A non-null result
 * is removed from the queue and shown; an error or a missing result ends in the empty state, and a
 * retry of the same key repeats the load with the stored values.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.requests.DialysisRxDetailsRequest
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.DataUtils
import io.reactivex.rxjava3.kotlin.subscribeBy

class DialysisRxPresenterImpl(
    context: Context?,
    private val view : DialysisRxView,
    pageTracker: PageTracker?,
    private val dialysisRxDetailsUseCase: DialysisRxDetailsRequest,
    rxSchedulersUtils: SchedulerTransformers

) : RequestPresenter(context, pageTracker, rxSchedulersUtils), DialysisRxPresenter {

    private val logTag = DialysisRxPresenterImpl::class.java.name

    private fun loadDialysisRx()
    {
        // When checkNetwork returns true, no request is made.
        if (checkNetwork(view)) return

        view.showProgress()

        disposables.add(
            dialysisRxDetailsUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    // The endpoint template is the queue key. retryRequest and removeFromRequestQueue use
                    // the same string, so all three must stay identical.
                    addToRequestQueue("patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
                }
                .subscribeBy({ error ->
                    view.hideProgress()
                    // Only Retrofit failures are logged and shown as a message; every error still
                    // shows the empty state and goes to handleError with the queue key.
                    if(error is RetrofitException) {
                        Logger.logException(logTag,error)
                        view.showErrorMessage(DataUtils.getErrorMessage(error))
                    }
                    view.showEmptyState()
                    handleError("patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}",error)

                }, { response ->
                    view.hideProgress()
                    // Same as checking that returnObject is not null.
                    if (listOf(response.returnObject).all { it != null }) {
                        listOf(response.returnObject).filterNotNull()

                        // The key leaves the queue here only on a non-null result; errors and
                        // empty replies do not remove it here.
                        removeFromRequestQueue("patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")

                        response.returnObject?.let {
                            view.showRxDetails(it)
                        }
                    }
                    else {
                        view.showEmptyState()
                    }
                })
        )
    }

    override fun getDialysisRxDetails(patientMasterID: String, episodeOfCareId: String, modalityTypeId: Int) {
        val dialysisRxDetailsValues = DialysisRxDetailsRequest.DialysisRxDetailsValues(
            patientMasterID,
            episodeOfCareId,
            modalityTypeId
        )
        // Values must be set before loadDialysisRx, which retries also reuse.
        dialysisRxDetailsUseCase.requestValues = dialysisRxDetailsValues
        loadDialysisRx()
    }

    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "patientdetails/dialysisrx/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}" -> loadDialysisRx()
        }
    }
}
