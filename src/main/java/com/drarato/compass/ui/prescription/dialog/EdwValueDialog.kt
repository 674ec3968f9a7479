/*
 * Shows a confirmation dialog that submits an edited order property through a presenter and hands
 * the outcome back to a host view. A factory packs patient, episode, property and new value into
 * the arguments bundle, and onViewCreated unpacks them. Tapping the main button sends either a
 * pend-and-finish or a plain pend request, depending on the presentation context. The presenter
 * reports back through the PendOrderView callbacks, and each result callback forwards to the
 * listener and closes the dialog. setListener and setPresentationContext must be called before the
 * user can tap or a result arrives, because both fields are lateinit.
 */
package com.drarato.compass.ui.prescription.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentOrderStartDelayDialogBinding
import com.drarato.compass.ui.fluid.FluidOrderView
import com.drarato.compass.ui.prescription.delayorder.EditableOrderListener
import com.drarato.compass.ui.prescription.delayorder.PendOrderPresenter
import com.drarato.compass.ui.prescription.delayorder.PendOrderView
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider

class EdwValueDialog : DialogFragment(), View.OnClickListener, PendOrderView {
    private lateinit var binding: FragmentOrderStartDelayDialogBinding
    private lateinit var presenter: EditableOrderListener
    /**
     * These four stay null, or 0f for the float, until onViewCreated reads the arguments.
     * Bundle.getFloat returns 0f when the key is absent.
     */
    private var patientMasterId: String? = null
    private var episodeOfCare: String? = null
    private var orderProperty: EditablePropertyItem? = null
    private var newEdwValue: Float = 0f
    /**
     * Every presenter result callback and showErrorMessage read this, so it must be set through
     * setListener before the presenter can answer.
     */
    private lateinit var listener: FluidOrderView

    /**
     * Read on each button tap to choose which presenter call to make.
     */
    private lateinit var presentationContext: String

    private var isTablet = false
    private var lockOrientation = false
    /**
     * Initialized only when a context exists in onCreate. onCreateView passes it to the presenter,
     * so that later step depends on this one.
     */
    private lateinit var stringResourceProvider: ContextStringProvider

    companion object Factory {
        @JvmField
        val TAG = EdwValueDialog::class.java.name

        @JvmStatic
        fun newInstance(
            patientMasterID: String,
            episodeOfCareID: String,
            orderProperty: EditablePropertyItem,
            newEdwValue: Float
        ): EdwValueDialog {
            // These keys must match the ones read back in onViewCreated.
            val args = Bundle().apply {
                putString("patient_master_id", patientMasterID)
                putString("episode_of_care", episodeOfCareID)
                putParcelable("edw_value", orderProperty)
                putFloat("new_edw_value", newEdwValue)
            }

            return EdwValueDialog().apply {
                arguments = args
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            isTablet = UiUtils.isTablet(it)
            stringResourceProvider = ContextStringProvider(it)
        }
        // Only phones get locked to portrait. Tablets keep whatever orientation the activity had.
        lockOrientation = !isTablet
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
        // The portrait request made here is undone in onDestroy by resetting to unspecified.
        if (activity != null && lockOrientation) {
            (activity as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentOrderStartDelayDialogBinding.inflate(inflater, container, false)

        // A new presenter is built each time the view is created, with this dialog as its view, so
        // progress and result calls come back to the overrides below.
        presenter = PendOrderPresenter(
            context,
            this,
            PageLoadTracker("fluid details"),
            ApiEndpoints.getPendingDialysisOrder(),
            ApiEndpoints.saveDelayOrderAlertSetting(),
            SchedulerTransformers(),
            stringResourceProvider,
            AppSession.getInstance()
        )

        return binding.root
    }

    private fun bindListeners(mainView: View) {
        // Both views route to onClick, which dispatches on the view id.
        binding.dialogButton.setOnClickListener(this)
        binding.orderStartDelayRemindLayout.setOnClickListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            orderProperty = getParcelable("edw_value")
            patientMasterId = getString("patient_master_id")
            episodeOfCare = getString("episode_of_care")
            newEdwValue = getFloat("new_edw_value")
        }
        bindListeners(view)
    }

    /**
     * The phone width ratio depends on orientation, so the size is recomputed on rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogSize()
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity != null && lockOrientation) {
            (activity as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onStart() {
        // The dialog window exists by onStart, so its width can be set here.
        updateDialogSize()
        super.onStart()
    }

    // Tablets get a fixed width, phones a share of the screen width.
    private fun updateDialogSize() {
        context?.run {
            if (isTablet) {
                setTabletDialogWidth()
            } else {
                setPhoneDialogWidth()
            }
        }
    }

    private fun setPhoneDialogWidth() {
        val layoutParams = dialog?.window?.attributes
        context?.let {
            if (layoutParams != null) {
                // For example, a phone 1080 px wide in portrait gets 1080 × 0.9 = 972 px. In
                // landscape at 2340 px it gets 2340 × 0.6 = 1404 px.
                val w = if (UiUtils.isLandscape(it)) .6 else .9
                val displayMetrics = UiUtils.getDisplayMetrics(it)
                layoutParams.width = (displayMetrics.widthPixels * w).toInt()
                dialog?.window?.attributes = layoutParams
            }
        }
    }

    private fun setTabletDialogWidth() {
        val layoutParams = dialog?.window?.attributes
        context?.let {
            if (layoutParams != null) {
                // The width is fixed at 460 dp, which comes to 920 px at density 2.0.
                layoutParams.width = UiUtils.dpToPx(it, 460f).toInt()
                dialog?.window?.attributes = layoutParams
            }
        }
    }

    fun setListener(listener: FluidOrderView) {
        this.listener = listener
    }

    fun setPresentationContext(presentationContext: String) {
        this.presentationContext = presentationContext
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.dialog_btn -> {
                // The checkbox state is handed to the presenter before either submit call.
                presenter.setLoading(binding.orderStartDelayRemindCb.isChecked)
                // Only this exact string selects pend-and-finish. Any other value sends a plain
                // pend.
                if ("PendAndFinishOrderContext" == presentationContext) {
                    // If any argument is missing, the tap does nothing and shows no feedback.
                    if (patientMasterId != null && episodeOfCare != null && orderProperty != null) {
                        presenter.submitPendAndFinish(
                            patientMasterId!!,
                            episodeOfCare!!,
                            orderProperty!!,
                            newEdwValue
                        )
                    }
                } else {
                    if (patientMasterId != null && episodeOfCare != null && orderProperty != null) {
                        presenter.submitPendOrder(
                            patientMasterId!!,
                            episodeOfCare!!,
                            orderProperty!!,
                            newEdwValue
                        )
                    }
                }
            }

            // Tapping anywhere in the row flips the checkbox.
            R.id.order_start_delay_remind_layout -> binding.orderStartDelayRemindCb.isChecked =
                !binding.orderStartDelayRemindCb.isChecked
        }
    }

    override fun showProgress() {
        // The button stays disabled until hideProgress, so repeated taps cannot submit twice
        // meanwhile.
        binding.dialogButton.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.dialogButton.isEnabled = true
        binding.progressBar.visibility = View.GONE
    }

    /**
     * A null error reaches the listener as the text "null", because of Kotlin's nullable toString.
     */
    override fun showErrorMessage(error: String?) {
        listener.showError(error.toString())
        dismiss()
    }

    override fun showOrderError(key: String, value: String, orderProperty: EditablePropertyItem) {
        // The last argument is the inverse of the checkbox state.
        listener.onPropertyEdited(
            key,
            value,
            orderProperty,
            !binding.orderStartDelayRemindCb.isChecked
        )
        dismiss()
    }

    override fun showPendedCount(pendedOrderCount: Int) {
        // Like every result callback here, this forwards the count and then closes the dialog.
        listener.onRowClicked(pendedOrderCount)
        dismiss()
    }

    override fun showFinishedCount(numberOfOrders: Int) {
        listener.onTabSelected(numberOfOrders)
        dismiss()
    }
}
