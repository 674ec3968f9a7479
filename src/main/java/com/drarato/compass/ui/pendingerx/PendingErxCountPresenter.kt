/*
 * Requests the pending eRx count and reports only failures. refreshPendingErxCount checks the
 * network first, then subscribes to the use case's Completable on the io scheduler and observes it
 * on the main thread. The subscription is kept in disposables from RequestPresenter. retryRequest
 * runs the request again only for the "dr-first/save" endpoint.
 */
package com.drarato.compass.ui.pendingerx

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.home.pendingErx.PendingErxPresenter
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class PendingErxCountPresenter(
    context: Context?,
    private val view: RequestView,
    pageTracker: PageTracker?,
    private val pendingErxCountUseCase: PendingErxCountUseCase,
    rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * The tag is taken from PendingErxPresenter, so these log lines appear under that class's
     * name.
     */
    private val logTag: String = PendingErxPresenter::class.java.name

    override fun retryRequest(apiEndPoint: String) {
        if (apiEndPoint == "dr-first/save")
            refreshPendingErxCount()
    }
    fun refreshPendingErxCount() {
        // When checkNetwork returns true, the method stops without sending a request.
        if (checkNetwork(view)) return

        // Success needs no handling; failures are logged and reported to the view
        disposables.add(
            pendingErxCountUseCase.getPendingErxCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({

            },
            {
                    error ->
                Logger.info(logTag, error.message)
                // Only a RetrofitException reaches the user as a message; any other error is just
                // logged.
                if (error is RetrofitException) {
                    view.showErrorMessage(DataUtils.getErrorMessage(error))
                }
            })
        )

    }
}
