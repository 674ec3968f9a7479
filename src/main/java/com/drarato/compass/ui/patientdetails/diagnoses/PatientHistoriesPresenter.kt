/*
 * Loads a patient's family and social histories and pushes them to a weakly held
 * FamilyHistoryView. loadHistories sets the request params and calls fetchHistories, which shows
 * progress and registers the request under a fixed tag on subscribe. On success it caches both
 * histories, picks one of two family-history callbacks and turns the social history into list
 * items. buildSocialHistoryMap pairs each category label from string resources with the social
 * item at the same index. Errors go to handleError under the same tag, and retryRequest runs
 * fetchHistories again for that tag.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.PatientHistoriesResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.contracts.FamilyHistoryView
import com.drarato.compass.ui.patientdetails.model.SocialHistoryMapper
import com.drarato.compass.ui.patientdetails.requests.PatientHistoriesLoader
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class PatientHistoriesPresenter constructor(
    private val context: Context,
    val presenterView: WeakReference<FamilyHistoryView>?,
    private val patientMasterId: String,
    private val patientHistoriesUseCase: PatientHistoriesLoader,
    private val pageLoadTracker: PageLoadTracker,
    rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageLoadTracker, rxSchedulersUtils) {

    /**
     * Cached from the latest successful response; buildSocialHistoryMap reads socialHistory, so it
     * must be set before that call.
     */
    private var familyHistory: PatientHistoriesResponse.FamilyHistory? = null
    private var socialHistory: PatientHistoriesResponse.SocialHistory? = null

    companion object {
        private val TAG: String = PatientHistoriesPresenter::class.java.name
    }


    private fun buildSocialHistoryMap(): Map<String, String> {
        val socialHistoryTypes =
            context.resources?.getStringArray(R.array.social_history_categories)
        val socialHistoryItemList = socialHistory?.socialHistoryItemList
        val familyHistoryMap = linkedMapOf<String, String>()
        // Pairing happens only when the counts match. For example, 3 labels and 3 items give up to
        // 3 entries in label order, and null items are skipped. A count mismatch, or a null item
        // list while labels exist, yields an empty map.
        if ((socialHistoryTypes?.size == socialHistoryItemList?.size)) {
            var count = 0
            socialHistoryTypes?.forEach { item ->
                if (socialHistoryItemList?.get(count) != null) {
                    familyHistoryMap[item] = socialHistoryItemList[count].toString()
                }
                count++
            }
        }
        return familyHistoryMap
    }

    private fun fetchHistories() {
        // Progress is hidden again in both the success and the error branch.
        presenterView?.get()?.showProgress()
        disposables.add(patientHistoriesUseCase
            .createRequest()
            .compose(config.singleTransformer())
            .doOnSubscribe {
                // This tag must match the one in removeFromRequestQueue, handleError and retryRequest, or
                // retries and request tracking lose it.
                addToRequestQueue("histories/{patientMasterID}")
            }
            .subscribe({
                presenterView?.get()?.hideProgress()
                removeFromRequestQueue("histories/{patientMasterID}")
                // Only continue when the response carries a return object
                val returnObjects = arrayOf(it?.returnObject)
                if (returnObjects.all { returnObject -> returnObject != null }) {
                    returnObjects.filterNotNull()
                    familyHistory = it.returnObject?.familyHistory
                    socialHistory = it.returnObject?.socialHistory
                    // A non-empty familyHistoryDisease or childhoodExperience picks
                    // showFamilyHistoryAdded; otherwise, including a null familyHistory,
                    // showFamilyHistoryUpdated is called.
                    if (!familyHistory?.familyHistoryDisease.isNullOrEmpty() || !familyHistory?.childhoodExperience.isNullOrEmpty()) {
                        presenterView?.get()?.showFamilyHistoryAdded(familyHistory)
                    } else {
                        presenterView?.get()?.showFamilyHistoryUpdated(familyHistory)
                    }
                    presenterView?.get()
                        ?.showHistoryList(SocialHistoryMapper().toSocialHistoryItems(buildSocialHistoryMap()))
                }
            }, {
                presenterView?.get()?.hideProgress()
                // Only RetrofitException is logged and shown through showErrorMessage. Every error still
                // reaches handleError.
                if (it is RetrofitException) {
                    Logger.logException(TAG, it)
                    presenterView?.get()?.showErrorMessage(DataUtils.getErrorMessage(it))
                }
                handleError("histories/{patientMasterID}", it)
            }))
    }


    /**
     * Only the histories tag is acted on; other tags are ignored, and the retry reuses the params
     * loadHistories set earlier.
     */
    override fun retryRequest(requestTag: String?) {
        when (requestTag) {
            "histories/{patientMasterID}" -> fetchHistories()
        }
    }

    fun loadHistories() {
        // When checkNetwork returns true for the attached view, nothing is requested; with no view
        // or a cleared reference the check is skipped and the fetch goes ahead.
        if (presenterView?.get()?.let { checkNetwork(it) } == true) {
            return
        }
        patientHistoriesUseCase.requestValues = PatientHistoriesLoader.Params(patientMasterId)
        fetchHistories()
    }
}
