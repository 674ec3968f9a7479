/*
 * Clears all pending orders for one patient when the order dialog is dismissed, and reports
 * progress, errors and completion to a DelayOrderView. dismiss() logs an analytics event, fills
 * the RemovePendOrderTask values with the patient id and the session's reference id, then runs the
 * request. retryRequest reruns it with those same values. Requests are tracked in the
 * RequestPresenter queue under a single endpoint key, and their subscriptions are kept in its
 * disposables.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity
import com.drarato.compass.ui.patientdetails.pendedorders.RemovePendOrderTask
import com.drarato.compass.ui.prescription.delayorder.DelayOrderView
import com.drarato.compass.ui.prescription.delayorder.OrderDialogView
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class ClearPendingOrdersPresenter(
    context: Context?,
    private val view: DelayOrderView,
    session: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private var clearOrdersUseCase: RemovePendOrderTask,
    private var patientMasterId: String,
    private var appCache: AppSession
) : RequestPresenter(context, session, rxSchedulersUtils), OrderDialogView {
    private val TAG: String = ClearPendingOrdersPresenter::class.java.name

    private fun clearPendingOrders() {
        // Returns without sending a request when checkNetwork reports true.
        if (checkNetwork(view)) return
        view.showProgress()
        clearOrdersUseCase.buildUseCase()
            .compose(config.applySingleSchedulers())
            .doOnSubscribe {
                // The same endpoint string is passed to handleError, so the queued entry and the
                // error handling share one request key.
                addToRequestQueue("order/remove/patient/{patientMasterID}/location/{locationMasterID}")
            }.let {
                disposables.add(
                    it.subscribeBy(
                        { error ->
                            view.hideProgress()
                            // Only RetrofitException errors are logged and shown as a message;
                            // every error still goes to handleError.
                            if (error is RetrofitException) {
                                Logger.logException(TAG, error)
                                view.showErrorMessage(DataUtils.getErrorMessage(error))
                            }
                            handleError("order/remove/patient/{patientMasterID}/location/{locationMasterID}", error)
                        },
                        { _ ->
                            view.hideProgress()
                            // On success the progress is hidden and the dialog closes.
                            view.dismissDialog()
                        })
                )
            }
    }


    override fun showDialog(activity: FragmentActivity?) {
        // Inside patient details the Orders tab is selected; any other activity is finished with
        // result code 515 for its caller.
        if (activity is PatientDetailsActivity) {
            activity.selectTab("Orders")
        } else {
            activity?.setResult(515)
            activity?.finish()
        }
    }

    override fun dismiss() {
        AnalyticsTracker.Companion.instance.logEvent(
            "labs_table",
            "fluid_details",
            "button",
            "clear_all_pending_orders"
        )

        // A null reference id is sent as 0.
        clearOrdersUseCase.values = (
            RemovePendOrderTask.RemovePendOrderValues(
                patientMasterId,
                appCache.referenceId?.toInt() ?: 0
            )
        )
        clearPendingOrders()
    }

    override fun retryRequest(request: String?) {
        clearPendingOrders()
    }
}
