/*
 * Sends one request that marks a single diagnosis as a favorite or removes it for the current
 * user, then tells the alerts view the result. setFavorite stores the request values on the shared
 * use case and starts loadFavoriteDiagnoses, which subscribes through the inherited scheduler
 * config and disposables. retryRequest reruns the same load for its queue key, so a retry works
 * from whatever values setFavorite last stored.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.AddOrRemoveFavoriteDiagnosisRequest
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.contracts.PatientAlertsView
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import com.drarato.compass.ui.patientdetails.requests.FavoriteDiagnosisToggleRequest
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class AddOrRemoveFavoriteDiagnosisPresenter(
    context: Context?,
    private val view: PatientAlertsView,
    pageTracker: PageTracker?,
    private val addOrRemoveFavoriteDiagnosisUseCase: FavoriteDiagnosisToggleRequest,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker,
    private val appCache: AppSession
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    companion object {
        private val TAG = AddOrRemoveFavoriteDiagnosisPresenter::class.java.name
    }

     /**
      * Nothing is sent unless checkNetwork(view) returns false. The key added to the request queue
      * is the same literal that handleError and retryRequest use, so all three must match for a
      * retry to reach this method.
      */
     private fun loadFavoriteDiagnoses() {
        if(!checkNetwork(view)){
            val toggleRequest = addOrRemoveFavoriteDiagnosisUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    addToRequestQueue("diagnosis/provider/{providerMasterID}/favorites")
                }

           disposables.add(toggleRequest.subscribeBy(
                onError = {
                    error ->
              view.hideProgress()
              if (error is RetrofitException) {
                    // Only RetrofitException errors are logged and shown to the user; every error,
                    // of any type, still goes to handleError.
                    Logger.logException(TAG, error )
                    view.showErrorMessage(DataUtils.getErrorMessage(error))
                }
                this.handleError("diagnosis/provider/{providerMasterID}/favorites", error)
            } ,
                onSuccess = {
                    view.showAlerts()
                })
            )
        }
    }

    override fun retryRequest(request: String?) {
        if (request == "diagnosis/provider/{providerMasterID}/favorites") {
            loadFavoriteDiagnoses()
        }
    }

    /**
     * The request list always holds exactly one entry copied from the item, with favorite passed
     * as isAssociatedToProvider.
     */
    fun setFavorite(diagnosisItem: AdditionalDiagnosesItem, favorite: Boolean) {
        val diagnoses = mutableListOf<AddOrRemoveFavoriteDiagnosisRequest>()
        diagnoses.add(
            AddOrRemoveFavoriteDiagnosisRequest.Builder()
                .code(diagnosisItem.code)
                .description(diagnosisItem.description)
                .hcc(diagnosisItem.hcc)
                .isAssociatedToProvider(favorite)
                .build()
        )
        // The values are stored on the use case before the load starts and stay there, so a retry
        // reruns the load with the same user id and diagnosis still set.
        addOrRemoveFavoriteDiagnosisUseCase.requestValues = FavoriteDiagnosisToggleRequest.FavoriteDiagnosisToggleValues(appCache.getUserId(), diagnoses)
        loadFavoriteDiagnoses()
    }
}
