/*
 * Sends a request that marks a patient problem as resolved and routes the outcome. resolveProblem
 * builds a Problem and a request body, stores them as the use case's request values, then calls
 * executeResolve, which subscribes to the use case on the configured schedulers. On subscription
 * the endpoint key is queued. On success the key is dequeued and the response goes to
 * ResolveResponseHandler. On failure the error goes to handleError, whose retry path re-enters
 * executeResolve with the same stored values.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.Problem
import com.drarato.compass.network.request.ResolveProblemListRequest
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.requests.ResolveProblemListSubmitRequest
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class ResolveProblemPresenter(
  private val context: Context?, private val resolveProblemListUseCase: ResolveProblemListSubmitRequest,
  rxSchedulersUtils: SchedulerTransformers, config: PageTracker?
) : RequestPresenter(context, config, rxSchedulersUtils) {
    private val logTag: String = ResolveProblemPresenter::class.java.name
    /**
     * Holds the last built request body; it is only read to wrap it into the use case's request
     * values.
     */
    private var resolveRequest: ResolveProblemListRequest? = null

    private fun executeResolve() {

        // Only a RetrofitException is logged, but every error reaches handleError under the same
        // endpoint key that addToRequestQueue and retryRequest use, so the queued request and its
        // retry stay paired.
        val onError: (Throwable) -> Unit = {
            if (it is RetrofitException) Logger.logException(logTag, it)
            handleError("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve", it)
        }

        disposables.add(
            resolveProblemListUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { disposable: Disposable -> onResolveStart(disposable) }
                .subscribeBy(
                    onError,
                    {
                        // The key is dequeued before the handler runs, so the tracked request ends
                        // even when no listener is registered to react.
                        removeFromRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve")
                        ResolveResponseHandler(it)
                    }
                )
        )
    }

    /**
     * Only the resolve endpoint key triggers work; any other key, including null, is ignored.
     */
    override fun retryRequest(apiEndPoint: String?) {
        when (apiEndPoint) {
            "diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve" -> {
                // A retry reuses whatever requestValues resolveProblem last stored, so it resends
                // the same episode, patient and problem.
                executeResolve()
            }
        }
    }

    private fun onResolveStart(disposable: Disposable) {
        addToRequestQueue("diagnosis/episodeofcare/{episodeOfCareID}/patient/{patientMasterID}/resolve")
    }

    fun resolveProblem(
      episodeOfCareId: String, patientMasterId: String, dateToUpdate: String?,
      diagnosisFhirResourceId: String?, icd10Code: String?,
      diagnosisDescription: String?,
      onsetDate: String?, isEditable: Boolean?
    ) {
        val problem =
            Problem.Builder().diagnosisFhirResourceId(diagnosisFhirResourceId).icd10Code(icd10Code)
                .diagnosisDescription(diagnosisDescription)
                .onsetDate(onsetDate).isEditable(isEditable).build()

        resolveRequest = ResolveProblemListRequest.Builder().dateToUpdate(dateToUpdate).problem(
          problem
        ).build()

        // The ids and the body are wrapped together as the use case input. If build() yields null,
        // requestValues keeps its earlier content and executeResolve still runs with it.
        resolveRequest?.let { ResolveProblemListSubmitRequest.ResolveProblemListValues(episodeOfCareId, patientMasterId, it) }
          ?.let {
              resolveProblemListUseCase.requestValues = it
          }
        executeResolve()
    }
}
