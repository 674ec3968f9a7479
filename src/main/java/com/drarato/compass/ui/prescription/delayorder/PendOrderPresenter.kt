/*
 * Sends pend and pend-and-finish requests for an editable fluid order property, and saves the
 * delay-alert display setting, reporting results to a PendOrderView. Each public entry logs an
 * analytics event. The submit entries then build a PendOrderRequest from the property, the value
 * and the session's referenceId, store it on the shared PendOrderSubmitRequest, and subscribe to
 * it. Both submit paths share the same error handling and response checks; they differ only in
 * whether success goes to showPendedCount or showFinishedCount. The setting save runs separately
 * through SaveDelayOrderSettingUseCase and only logs failures.
 */
package com.drarato.compass.ui.prescription.delayorder

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.PendOrderRequest
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.requests.PendOrderSubmitRequest
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Context, pageTracker and rxSchedulersUtils go only to RequestPresenter, whose config and
 * disposables the private methods below use.
 */
class PendOrderPresenter(
    context: Context?,
    private val view: PendOrderView,
    pageTracker: PageTracker?,
    private val pendOrderUseCase: PendOrderSubmitRequest,
    private val saveDelayOrderSettingUseCase: SaveDelayOrderSettingUseCase,
    rxSchedulersUtils: SchedulerTransformers,
    private val stringResource: StringProvider,
    private val appCache: AppSession
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), EditableOrderListener {

    companion object {
        private val TAG = PendOrderPresenter::class.java.name
    }

    override fun submitPendAndFinish(
        patientMasterID: String,
        episodeOfCareID: String,
        orderProperty: EditablePropertyItem,
        value: Float
    ) {
        AnalyticsTracker.instance.logEvent(
            "labs_table",
            "fluid_details",
            "button",
            "pend_finish_order"
        )
        // value.toString() gives the Float's text form, so 2.5f becomes "2.5" and 3f becomes
        // "3.0"; locationMasterId comes from the session's referenceId.
        val request = PendOrderRequest.Builder()
            .editablePropertyId(orderProperty.editablePropertyId)
            .editablePropertyValue(value.toString())
            .fhirResourceId(orderProperty.fhirResourceID)
            .locationMasterId(appCache.referenceId)
            .build()
        // This must be set before submitPendFinishOrder calls buildObservable, and each submit
        // replaces the values left on this shared use case by the previous one.
        pendOrderUseCase.requestValues = PendOrderSubmitRequest.PendOrderSubmitValues(
            patientMasterID,
            episodeOfCareID,
            request
        )
        submitPendFinishOrder(orderProperty)
    }

    /**
     * Builds the request the same way as submitPendAndFinish; only the analytics label and the
     * success callback differ.
     */
    override fun submitPendOrder(
        patientMasterID: String,
        episodeOfCareID: String,
        orderProperty: EditablePropertyItem,
        value: Float
    ) {
        AnalyticsTracker.instance.logEvent(
            "labs_table",
            "fluid_details",
            "button",
            "pend_order"
        )
        val request = PendOrderRequest.Builder()
            .editablePropertyId(orderProperty.editablePropertyId)
            .editablePropertyValue(value.toString())
            .fhirResourceId(orderProperty.fhirResourceID)
            .locationMasterId(appCache.referenceId)
            .build()
        pendOrderUseCase.requestValues = PendOrderSubmitRequest.PendOrderSubmitValues(
            patientMasterID,
            episodeOfCareID,
            request
        )
        submitPendOrder(orderProperty)
    }

    /**
     * The isLoading flag is passed through unchanged as displayOrderDelayAlert, and the event
     * logged is the hide_delay_alert toggle.
     */
    override fun setLoading(isLoading: Boolean) {
        AnalyticsTracker.instance.logEvent(
            "orders", "fluid_details",
            "toggle", "hide_delay_alert"
        )
        saveDelayOrderSettingUseCase.requestValues =
            SaveDelayOrderSettingUseCase.SaveDelayOrderSettingRequestValues(isLoading)
        saveDelayOrderSetting()
    }

    /**
     * This does nothing, so a retry for any request name has no effect in this presenter.
     */
    override fun retryRequest(name: String?) {}

    private fun submitPendOrder(orderProperty: EditablePropertyItem) {
        // When checkNetwork returns true, the method stops before showing progress or subscribing,
        // so no request is sent.
        if (checkNetwork(view)) return
        // Every path after subscribing calls hideProgress, which pairs with this call.
        view.showProgress()
        // The subscription joins the inherited disposables. config.applySingleSchedulers sets its
        // threads, and doOnSubscribe records the route text as queued once the subscription
        // starts.
        disposables.add(
            pendOrderUseCase
                .buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
                .subscribeBy(
                    {
                        view.hideProgress()
                        // Only a RetrofitException gets a message from DataUtils. Every error, of
                        // any type, still goes to handleError with the same literal route text,
                        // whose braces are plain text and not string templates.
                        if (it is RetrofitException) {
                            view.showErrorMessage(DataUtils.getErrorMessage(it))
                        }
                        handleError("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", it)
                    },
                    {
                        view.hideProgress()
                        // A null returnObject shows the generic failure message and stops
                        // here.
                        if (it?.returnObject == null) {
                            view.showErrorMessage(stringResource.getString(R.string.failed_to_process_order))
                            return@subscribeBy
                        }
                        // With a non-null returnObject, an empty or null errors list counts as
                        // success and reports pendedOrderCount. Otherwise only the first error's
                        // key and value are shown, together with the property, so a response with
                        // two errors shows just the first.
                        it?.returnObject?.errors.orEmpty().let { errors ->
                            if (errors.isEmpty()) {
                                it?.returnObject?.let { returnObject ->
                                    view.showPendedCount(returnObject.pendedOrderCount)
                                }
                            } else {
                                it?.returnObject?.errors?.get(0)?.let { error ->
                                    view.showOrderError(error.key, error.value, orderProperty)
                                }
                            }
                        }
                    }
                )
        )
    }

    private fun saveDelayOrderSetting() {
        // No progress is shown here. Success is ignored and a failure is only logged under TAG
        // with the exception message, so the user sees nothing either way.
        if (checkNetwork(view)) return
        disposables.add(
            saveDelayOrderSettingUseCase.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {},
                    { e -> Logger.logFailure(TAG, e.message) })
        )
    }

    /**
     * Mirrors submitPendOrder but reports success through showFinishedCount, while reading the
     * same pendedOrderCount field.
     */
    private fun submitPendFinishOrder(orderProperty: EditablePropertyItem) {
        if (checkNetwork(view)) return
        view.showProgress()
        disposables.add(
            pendOrderUseCase
                .buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
                .subscribeBy(
                    {
                        view.hideProgress()
                        if (it is RetrofitException) {
                            view.showErrorMessage(DataUtils.getErrorMessage(it))
                        }
                        handleError("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", it)
                    },
                    {
                        view.hideProgress()
                        // This is the same null check as the pend path: a missing returnObject
                        // shows failed_to_process_order and skips the errors check.
                        if (it?.returnObject == null) {
                            view.showErrorMessage(stringResource.getString(R.string.failed_to_process_order))
                            return@subscribeBy
                        }
                        it?.returnObject?.errors.orEmpty().let { errors ->
                            if (errors.isEmpty()) {
                                it?.returnObject?.let { returnObject ->
                                    view.showFinishedCount(returnObject.pendedOrderCount)
                                }
                            } else {
                                it?.returnObject?.errors?.get(0)?.let { error ->
                                    view.showOrderError(error.key, error.value, orderProperty)
                                }
                            }
                        }
                    }
                )
        )
    }
}
