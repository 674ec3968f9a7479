/*
 * Loads the favorite diagnoses for the current session's user and passes them to an
 * AdditionalDiagnosesView. A call to loadFavoriteDiagnoses first runs the base RequestPresenter's
 * network check, then sets the fetcher's request values and subscribes on the configured
 * schedulers. The endpoint string is added to the shared request queue on subscribe and removed on
 * success. The base class can later pass that same string to retryRequest, which restarts the
 * load.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.contracts.AdditionalDiagnosesView
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesMapper
import com.drarato.compass.ui.patientdetails.requests.FavoriteDiagnosesFetcher
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class FavoriteDiagnosesPresenter(
        context: Context?,
        private val view: AdditionalDiagnosesView,
        pageTracker: PageTracker?,
        private val favoriteDiagnosisUseCase: FavoriteDiagnosesFetcher,
        rxSchedulersUtils: SchedulerTransformers,
        private val deviceUtils: TabletChecker, private val appCache: AppSession) :
        RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    companion object {
        private val TAG = FavoriteDiagnosesPresenter::class.java.name
    }

    /**
     * Only the favorites endpoint template triggers a reload. The string must match the one passed
     * to addToRequestQueue and handleError exactly, or a retry does nothing.
     */
    override fun retryRequest(apiEndPoint: String?) {
        if (apiEndPoint == "diagnosis/provider/{providerMasterID}/favorites") {
            loadFavoriteDiagnoses()
        }
    }

    fun loadFavoriteDiagnoses() {
        // When checkNetwork returns true, the method stops before any request values are set or
        // any subscription is made.
        if (checkNetwork(view)) {
            return
        }
        // Request values must be assigned before createObservable, because the fetcher builds its
        // request from them; the id comes from the injected session.
        favoriteDiagnosisUseCase.requestValues = FavoriteDiagnosesFetcher.FavoriteDiagnosesValues(appCache.userId)

        // Adding the subscription to disposables lets the base presenter dispose of it along with
        // its other requests.
        disposables.add(

                favoriteDiagnosisUseCase.createObservable()
                        .compose(config.applySingleSchedulers())
                        .doOnSubscribe {
                            // The request is queued only once the subscription starts, so the
                            // progress indicator and the queue entry appear together.
                            addToRequestQueue("diagnosis/provider/{providerMasterID}/favorites")
                            view.showProgress()
                        }
                        .subscribeBy(
                                onError = { t ->
                                    view.hideProgress()
                                    if (t is RetrofitException) {
                                        // Only a RetrofitException is logged and shown with a
                                        // mapped message. Every error, whatever its type, still
                                        // reaches hideLoading and handleError below.
                                        Logger.logException(TAG, t)
                                        view.showErrorMessage(DataUtils.getErrorMessage(t))
                                    }
                                    view.hideLoading()
                                    handleError("diagnosis/provider/{providerMasterID}/favorites", t)
                                },
                                onSuccess = { apiResponse ->
                                    view.hideProgress()
                                    removeFromRequestQueue("diagnosis/provider/{providerMasterID}/favorites")
                                    apiResponse.returnObject?.let{
                                        // A null or empty result only hides the loading state, and
                                        // no list is sent to the view.
                                        if (it.isEmpty()) {
                                            view.hideLoading()
                                        } else {
                                            // A non-empty list is mapped to view items in one pass
                                            // and shown in a single call.
                                            AdditionalDiagnosesMapper().toAdditionalDiagnosesItems(it).run {
                                                view.showAdditionalDiagnosesList(this)
                                            }

                                        }
                                    } ?: view.hideLoading()

                                }
                        ))

    }
}
