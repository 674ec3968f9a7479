/*
 * Loads access sites for a patient episode and modality and hands them to an AccessSitesView.
 * getPatientDetailsAccess stores the ids in the loader's requestValues, and then loadAccessSites
 * checks the network, shows progress and subscribes to the loader's request. The endpoint template
 * string keys the request queue on subscribe, on success and on error, and retryRequest matches
 * that same string to load again.
 */
package com.drarato.compass.ui.prescription

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.requests.AccessDetailsSitesLoader
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class AccessSitesPresenterImpl(
    context: Context?,
    private val view: AccessSitesView,
    pageTracker: PageTracker?,
    private val patientDetailsAccessUseCase: AccessDetailsSitesLoader,
    rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), AccessSitesPresenter {
    /**
     * Tag passed to Logger.logException; it holds the fully qualified class name.
     */
    private val className = AccessSitesPresenterImpl::class.java.name

    init {
        // Set once here from config so that loadAccessSites can compose with it, which means it
        // must be assigned before the first load.
        observableTransformer = config.observableTransformer<Any>()
    }

    private fun loadAccessSites() {
        // When checkNetwork returns true, the load stops before progress is shown or anything is
        // queued.
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        // Composes with observableTransformer, so results arrive through onNext. The endpoint template is the
        // request key shared by addRequest, removeRequest, handleError and retryRequest.
        disposables.add(
            patientDetailsAccessUseCase.createRequest()
                .compose(observableTransformer)
                .doOnSubscribe { addToRequestQueue("patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}") }
                .doOnTerminate {
                    // Runs on completion or on error, so hideProgress is called on both paths.
                    view.hideProgress()
                }
                .subscribeBy(onError = {
                    if (it is RetrofitException) {
                        // Only a RetrofitException is logged and shown as a message, but every
                        // error still reaches showNoRecords and handleError.
                        Logger.logException(className, it)
                        view.showErrorMessage(DataUtils.getErrorMessage(it))
                    }
                    view.showNoRecords()
                    handleError("patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}", it)
                }, onNext = {
                    removeFromRequestQueue("patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
                    val response = it as AccessDetailsSitesResponse?
                    if (response?.returnObject?.details != null) {
                        // Records show only when details is non-null; a null response, or a
                        // returnObject whose details is null, goes to showNoRecords.
                        response.returnObject?.let { returnObject ->
                            view.showAccessSites(returnObject)
                        }
                    } else {
                        view.showNoRecords()
                    }
                })
        )
    }

    override fun getPatientDetailsAccess(patientMasterID: String, episodeOfCareId: String, modalityTypeId: Int) {
        patientDetailsAccessUseCase.requestValues =
            AccessDetailsSitesLoader.Params(
                patientMasterID,
                episodeOfCareId,
                modalityTypeId
            )
        // The ids are stored first so the request built by loadAccessSites carries them, and
        // retryRequest does not set them again, so a retry uses the ids stored last.
        loadAccessSites()
    }

    override fun retryRequest(apiEndPoint: String) {
        // Only the access endpoint template triggers a reload; any other endpoint string is
        // ignored.
        when (apiEndPoint) {
            "patientdetails/access/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}" -> loadAccessSites()
        }
    }
}
