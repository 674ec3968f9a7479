/*
 * Fetches the pending e-prescription iframe URL for a location through PendingErxUseCase and gives
 * it to PendingErxView.loadIFrame. getPendingErxContent checks the network, shows progress, stores
 * the location in the use case's requestValues and registers the endpoint key on subscription.
 * retryRequest reads the location back from requestValues to repeat the call.
 */
package com.drarato.compass.ui.home.pendingErx

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class PendingErxPresenter(
    context: Context?,
    private val view: PendingErxView,
    pageTracker: PageTracker?,
    private val pendingErxUseCase: PendingErxUseCase,
    rxSchedulersUtils: SchedulerTransformers
):
    RequestPresenter(context, pageTracker, rxSchedulersUtils), PendingErxPresenterContract {

    private val TAG = PendingErxPresenter::class.java.name

    /**
     * Set by the activity when the WebView navigates.
     */
    private var condition: String = ""

    override fun setCondition(condition: String) {
        this.condition = condition
    }

    override fun getPendingErxContent(locationId: String) {
        if(checkNetwork(view)) return
        // Progress is shown before the request starts. Both outcomes call hideProgress, which
        // hides it again.
        view.showProgress()
        // requestValues also serves as the record of the location that retryRequest reuses.
        pendingErxUseCase.requestValues = PendingErxUseCase.LocationRequestValues(locationId)
        disposables.add(
                        pendingErxUseCase.execute()
                                .compose(config.applySingleSchedulers())
                                .doOnSubscribe {
                                    // This key must match the ones used in handleError,
                                    // removeFromRequestQueue and retryRequest.
                                    addToRequestQueue("dr-first/iframe-url/destination/prescriptions")
                                }
                                .subscribeBy(
                        onError = {
                            view.hideProgress()
                            if (it is RetrofitException) {
                                // Only a RetrofitException is logged and shown. Every error is
                                // then passed to handleError.
                                Logger.logException(TAG, it)
                                view.showErrorMessage(DataUtils.getErrorMessage(it))
                            }
                            handleError("dr-first/iframe-url/destination/prescriptions", it)
                        },
                        onSuccess = {
                            view.hideProgress()
                            removeFromRequestQueue("dr-first/iframe-url/destination/prescriptions")
                            it.returnObject?.let {
                                // Nothing is loaded when returnObject or iFrameUrl is null.
                                it.iFrameUrl?.let {
                                    view.loadIFrame(it)
                                }
                            }
                        }
                )
        )
    }

    override fun retryRequest(apiEndPoint: String) {
        if(apiEndPoint == "dr-first/iframe-url/destination/prescriptions") {
            // Retries reuse the location from the last request.
            getPendingErxContent(pendingErxUseCase.requestValues.location)
        }
    }
}
