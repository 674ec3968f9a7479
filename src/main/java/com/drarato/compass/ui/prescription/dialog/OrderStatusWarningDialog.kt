/*
 * Shows a warning about an order's status and offers follow-up actions. The factory puts a patient
 * id, a status key and a display text into the arguments. The close callback is stored on the
 * instance instead. onViewCreated reads the arguments, builds the presenter with the patient id
 * and binds content. bindContent picks the title and buttons by comparing the status key with
 * OrderStatus PROCESS or PENDED. The presenter reports back through the DelayOrderView callbacks,
 * and dismissDialog runs the close callback before closing.
 */
package com.drarato.compass.ui.prescription.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.OrderStatusDialogFragmentBinding
import com.drarato.compass.ui.fluid.FluidOrderView
import com.drarato.compass.ui.prescription.containers.ClearPendingOrdersPresenter
import com.drarato.compass.ui.prescription.delayorder.DelayOrderView
import com.drarato.compass.ui.prescription.delayorder.OrderDialogView
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils

class OrderStatusWarningDialog : DialogFragment(), DelayOrderView {
    /**
     * Nullable until onCreateView. requireBinding throws if it is reached before then.
     */
    private var binding: OrderStatusDialogFragmentBinding? = null
    private lateinit var presenter: OrderDialogView
    private var patientMasterId: String? = null
    private var orderStatus: String? = null
    private var orderStatusValue: String? = null
    private lateinit var listener: FluidOrderView
    /**
     * Kept only on this instance and never written to the arguments bundle, so it is lost if the
     * framework recreates the fragment from its arguments.
     */
    private var onCloseCallback: (() -> Unit)? = null

    private var isTablet = false
    private var lockOrientation = false

    companion object Factory {
        private val TAG: String = OrderStatusWarningDialog::class.java.name

        fun newInstance(
            patientMasterID: String,
            orderKey: String,
            orderValue: String,
            onCloseCallback: (() -> Unit)?
        ): OrderStatusWarningDialog {
            return OrderStatusWarningDialog().apply {
                arguments = Bundle().apply {
                    putString("patient_master_id", patientMasterID)
                    putString("order_status", orderKey)
                    putString("order_status_value", orderValue)
                }
                this.onCloseCallback = onCloseCallback
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            isTablet = UiUtils.isTablet(it)
        }
        // Phones lock to portrait here, and onDestroy releases the lock. Tablets are never locked.
        lockOrientation = !isTablet
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
        if (activity != null && lockOrientation) {
            (activity as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onResume() {
        // On resume only tablets are resized. Phones are sized in onViewCreated and on
        // configuration change.
        if (context != null && isTablet) {
            updateDialogSize()
        }
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogSize()
        super.onConfigurationChanged(newConfig)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = OrderStatusDialogFragmentBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            patientMasterId = getString("patient_master_id")
            orderStatus = getString("order_status")
            orderStatusValue = getString("order_status_value")
        }
        // A missing patient id reaches the presenter as an empty string.
        this.presenter = ClearPendingOrdersPresenter(
            context,
            this,
            PageLoadTracker("fluid details"),
            SchedulerTransformers(),
            ApiEndpoints.removeOrderFromLocation(),
            patientMasterId ?: "",
            AppSession.getInstance()
        )
        // The size is applied before the content is bound.
        updateDialogSize()
        bindContent()
    }

    private fun requireBinding(): OrderStatusDialogFragmentBinding {
        return binding!!
    }

    private fun bindContent() {
        val b = requireBinding()
        b.orderPendedDetails.text = orderStatusValue
        // If the status matches neither case, for example when it is null, only the details text
        // is set. The title and buttons keep their layout defaults.
        when {
            orderStatus == OrderStatus.PROCESS.getValue() -> {
                b.orderPendedTitle.text = context?.getString(R.string.order_processing)
                b.finishButton.run {
                    text = context?.getString(R.string.ok)
                    setOnClickListener {
                        AnalyticsTracker.instance.logEvent(
                            "labs_table",
                            "fluid_details",
                            "button",
                            "hide_order_processing_alert"
                        )
                        dismiss()
                    }
                }

                // A processing order offers only the OK button, which logs an event and closes.
                b.clearButton.visibility = View.GONE
            }
            orderStatus == OrderStatus.PENDED.getValue() -> {
                b.orderPendedTitle.text = context?.getString(R.string.order_pended)
                b.finishButton.run {
                    text = context?.getString(R.string.review_order)
                    setOnClickListener {
                        AnalyticsTracker.instance.logEvent(
                            "labs_table",
                            "fluid_details",
                            "button",
                            "hide_order_pended_alert"
                        )
                        AnalyticsTracker.instance.logEvent(
                            "labs_table",
                            "fluid_details",
                            "button",
                            "review_finish_order"
                        )
                        // The warning closes first, then the presenter is asked to open its own
                        // dialog on the host activity.
                        dismiss()
                        this@OrderStatusWarningDialog.presenter.showDialog(activity)
                    }
                }
                b.clearButton.run {
                    visibility = View.VISIBLE
                    text = context?.getString(R.string.clear_orders)
                    setOnClickListener {
                        // This logs the same hide event as the review button. The handler never
                        // calls dismiss itself, so closing is left to the presenter call below.
                        AnalyticsTracker.instance.logEvent(
                            "labs_table",
                            "fluid_details",
                            "button",
                            "hide_order_pended_alert"
                        )
                        this@OrderStatusWarningDialog.presenter.dismiss()
                    }
                }
            }
        }
    }

    // Phones get a share of the screen width, tablets a fixed width.
    private fun updateDialogSize() {
        context?.let {
            // lockOrientation equals !isTablet, so phones take the ratio branch and tablets the
            // fixed width.
            if (lockOrientation) {
                setPhoneDialogWidth()
            } else {
                setTabletDialogWidth()
            }
        }
    }

    private fun setPhoneDialogWidth() {
        val layoutParams = dialog?.window?.attributes
        val displayMetrics: DisplayMetrics = UiUtils.getDisplayMetrics(context)
        context?.let {
            // For example, a screen 720 px wide in portrait gets 720 × 0.9 = 648 px. In landscape
            // at 1600 px it gets 1600 × 0.6 = 960 px.
            val w = if (UiUtils.isLandscape(it)) .6 else .9
            if (layoutParams != null) {
                layoutParams.width = (displayMetrics.widthPixels * w).toInt()
            }
        }
        // The attributes are assigned back so the window applies the changed width.
        dialog?.window?.attributes = layoutParams
    }

    private fun setTabletDialogWidth() {
        val layoutParams = dialog?.window?.attributes
        context?.let {
            if (layoutParams != null) {
                // The width is fixed at 460 dp, which comes to 1380 px at density 3.0.
                layoutParams.width = UiUtils.dpToPx(it, 460f).toInt()
            }
        }
        dialog?.window?.attributes = layoutParams
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity != null && lockOrientation) {
            (activity as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun showProgress() {
        requireBinding().progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireBinding().progressBar.visibility = View.GONE
    }

    override fun showErrorMessage(error: String?) {
        // A null error becomes the text "null" before it reaches the listener, which must already
        // be set through setListener.
        listener.showError(error.toString())
        dismiss()
    }

    fun setListener(listener: FluidOrderView) {
        this.listener = listener
    }

    override fun dismissDialog() {
        // The close callback runs before the dialog is dismissed.
        onCloseCallback?.invoke()
        dismiss()
    }
}
