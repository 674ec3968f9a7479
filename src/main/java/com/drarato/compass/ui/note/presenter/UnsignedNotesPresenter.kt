/*
 * Loads the incomplete notes for the signed-in user and drives a NotePriorDialogView.
 * loadIncompleteNotes must run first, because it sets the use case's request values from the
 * session user id before fetching. The fetch runs the use case as an RxJava single through the
 * configured schedulers. While in flight, the request is registered under a fixed URL key, so
 * retryRequest can repeat it with the values already set. A successful, non-null result is stored
 * in incompleteNotes, which the view reads when told to show them.
 */
package com.drarato.compass.ui.note.presenter

import android.content.Context
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.notes.IncompleteNotesLocation
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.notes.task.UnsignedNotesUseCase
import com.drarato.compass.ui.notes.view.NotePriorDialogView
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class UnsignedNotesPresenter(
    // Reference to the unsigned notes view.
    private val view: NotePriorDialogView, context: Context?,
    pageTracker: PageTracker?, loadTransformers: SchedulerTransformers?,
    // Use case dependencies to help executing tasks whose results are displayed in the view.
    private val unsignedNotesUseCase: UnsignedNotesUseCase,
    private val appCache: AppSession
) : RequestPresenter(
    context,
    pageTracker,
    loadTransformers
), RequestPresenter.Listener {
    private val tag = UnsignedNotesPresenter::class.java.name

    /**
     * Starts empty, and is replaced only by a successful response whose returnObject is non-null.
     */
    var incompleteNotes: List<IncompleteNotesLocation> = ArrayList()
        private set


    /**
     * When checkNetwork returns true, the method returns before showing progress or starting any
     * request.
     */
    private fun fetchIncompleteNotes() {
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        disposables.add(
            unsignedNotesUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    // The same URL string is used when adding the request to the queue, when
                    // removing it on success, in handleError and in retryRequest, so all four must
                    // stay identical.
                    addToRequestQueue("incompletenotes/getall/provider/{providerMasterID}")
                }
                .subscribeBy(
                    onError = { throwable: Throwable ->
                        view.hideProgress()
                        if (throwable is RetrofitException) {
                            Logger.logException(tag, throwable)
                            // Only RetrofitException errors are logged and shown, with a null
                            // message shown as an empty string. Every error still goes to
                            // handleError.
                            val error = DataUtils.getErrorMessage(throwable)
                            view.showErrorMessage(error ?: "")
                        }
                        handleError("incompletenotes/getall/provider/{providerMasterID}", throwable)
                    },
                    onSuccess = { incompleteNotesResponse ->
                        removeFromRequestQueue("incompletenotes/getall/provider/{providerMasterID}")
                        view.hideProgress()
                        val incompleteNotesLocationList = incompleteNotesResponse?.returnObject
                        if (incompleteNotesLocationList != null) {
                            // A null returnObject leaves the previous list in place and calls
                            // neither show method, although progress is still hidden.
                            incompleteNotes = incompleteNotesLocationList
                            if (incompleteNotes.isEmpty()) view.showNoIncompleteNotes()
                            else view.showIncompleteNotes()
                        }
                    })
        )
    }

    /**
     * Retries only the incomplete-notes request, reusing the request values that
     * loadIncompleteNotes already set.
     */
    override fun retryRequest(apiUrl: String?) {
        if (apiUrl == "incompletenotes/getall/provider/{providerMasterID}") {
            fetchIncompleteNotes()
        }
    }

    fun loadIncompleteNotes() {
        // The request values must be set before fetching, because retries reuse them.
        unsignedNotesUseCase.requestValues = UnsignedNotesUseCase.RequestValues(appCache.userId.toInt())
        fetchIncompleteNotes()
    }
}
