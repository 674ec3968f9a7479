/*
 * Shows a patient's pended orders, lets the user filter them by ordering physician, remove single
 * orders, and sign the listed orders with a slide gesture. The fragment is the view for
 * PendedOrdersPresenter, which it builds in onCreate from the arguments read in onAttach. User
 * actions such as item clicks, physician picks, slide completion and retry go to the presenter.
 * The presenter calls back through the PendedOrdersView methods to draw the list, progress,
 * banners and dialogs. pendedOrderIds and providerMasterId are shared state: showOrderItems
 * rebuilds the ids, showPendedOrderCount stores the provider, and signing sends both.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import base.recycler.list.ListAdapterBase
import base.recycler.list.RecyclerDecoration
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentOrdersBinding
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.custom.ActionDialogFragment
import com.drarato.compass.ui.custom.SlideToActionView
import com.drarato.compass.ui.custom.filter.FilterDialog
import com.drarato.compass.ui.orders.adapters.UnsignedOrderAdapter
import com.drarato.compass.ui.orders.adapters.UnsignedOrderItem
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailBaseFragment
import com.drarato.compass.ui.prescription.dialog.SignOrderConnectivityIssueDialog
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class PendedOrdersFragment : PatientDetailBaseFragment(), UnsignedOrderAdapter.UnsignedOrderListener, SlideToActionView.SlideActionListener, FilterDialog.PhysicianFilterListener, PendedOrdersView {

    /**
     * Set after the first non-empty render, so the first-item animation runs once per fragment
     * instance and not on later reloads.
     */
    private var headerPositioned: Boolean = false
    /**
     * Assigned in setupViews, so any view callback that reaches the adapter before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var pendedOrdersAdapter: PendedOrdersAdapter
    /**
     * Stays null when onCreate had no context; every call goes through ?. and then does nothing.
     */
    private var presenter: PendedOrdersPresenter? = null
    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: FragmentOrdersBinding? = null
    private var recyclerDecoration: RecyclerDecoration? = null

    private var patientMasterId: String? = null

    private var patientObject: ListItem? = null

    private var episodeOfCare: EpisodeOfCareFHIRId? = null

    private var dialysisInfo: DialysisScheduleReturnObject? = null

    /**
     * Stays 0 when the arguments carry no patient_master_id, because onAttach then reads nothing.
     */
    private var modalityTypeId = 0

    private var physicianFilterDialog: FilterDialog? = null
    /**
     * Used only for the delayed hiding of the signed banner; its queue is cleared before each new
     * banner and in onDestroyView.
     */
    private val handler = Handler()

    /**
     * Ids of the PendedOrderItem rows in the last list shown, sent with every sign request;
     * showEmptyState leaves this list untouched.
     */
    private var pendedOrderIds: ArrayList<Int> = ArrayList()
    /**
     * Holds 0 until showPendedOrderCount supplies a value, and is passed unchanged to signOrders.
     */
    private var providerMasterId: Int = 0

    /**
     * Dials the number from resources only if CALL_PHONE is already granted; otherwise it requests
     * the permission with request code 123 and does not dial in this call.
     */
    private fun callContactNumber() {
        val context = context
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 123)
        } else {
            AndroidUtils.dial(context, getString(R.string.contact_number))
        }
    }

    /**
     * Appends and never clears, so the caller must empty pendedOrderIds first. For example,
     * [header, item 5, item 9] adds 5 and 9 and skips the header.
     */
    private fun collectPendedOrderIds(pendingOrders: List<Any>) {
        pendingOrders.forEach {
            if (it is PendedOrderItem) {
                pendedOrderIds.add(it.pendingOrderId)
            }
        }
    }

    private fun hideSignedMessage() {
        requireBinding().signPendedOrderBanner.visibility = View.GONE
    }

    /**
     * Runs the base refresh first, then asks the presenter to fetch the pended orders again.
     */
    override fun scheduleRefresh() {
        super.scheduleRefresh()
        presenter?.loadPendedOrders()
    }

    /**
     * Opens a remove dialog for one order. Remove forwards the item to the presenter, and cancel
     * redraws the rows through notifyItemsChanged. Nothing is shown when the fragment has no
     * activity.
     */
    override fun showOrderDetails(item: PendedOrderItem) {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        val dialog = RemoveOrderDialogFragment.newInstance()
        dialog.setListener(object : RemoveOrderDialogFragment.OnDialogActionListener {
            override fun onRemoveClick() {
                presenter?.onRemoveOrderClicked(item)
                dialog.dismissAllowingStateLoss()
            }

            override fun onCancelClick() {
                dialog.dismissAllowingStateLoss()
                pendedOrdersAdapter.notifyItemsChanged()
            }
        })
        dialog.isCancelable = true
        if (transaction != null) {
            dialog.show(transaction, RemoveOrderDialogFragment.TAG)
        }
    }

    /**
     * Turns the nullable binding into a hard precondition, so a missing binding fails here with a
     * NullPointerException.
     */
    private fun requireBinding(): FragmentOrdersBinding {
        return binding!!
    }

    /**
     * On phone layouts the physician filter opens as a normal dialog; on larger layouts it is
     * anchored to the physician spinner.
     */
    private fun showOrderingPhysicianDialog() {
        val args = Bundle().apply {
            putParcelableArrayList("ordering_physician", presenter?.getProviders() as ArrayList<out Parcelable?>)
            putInt("selected_filter", 6)
        }

        // newInstance may return null, and then no listener is set and nothing is shown.
        physicianFilterDialog = FilterDialog.newInstance(args, "pending_orders", "physician_filter", "pended orders details")?.apply {
            setPhysicianListener(this@PendedOrdersFragment)
        }

        // The dialog is shown only when the base class's canShowUi check passes and an activity is
        // attached.
        if (canShowUi()) {
            activity?.also {
                if (isPhoneLayout) {
                    physicianFilterDialog?.show(it.supportFragmentManager, FilterDialog::class.java.canonicalName)
                } else {
                    physicianFilterDialog?.showAt(it.supportFragmentManager, FilterDialog::class.java.canonicalName, requireBinding().physicianSpinner)
                }
            }
        }
    }

    override fun hideProgress() {
        // Hides the progress bar. showProgress shows it again.
        requireBinding().progressBarOrders.visibility = View.INVISIBLE
    }

    override fun onOrderChecked(isChecked: Boolean, orderDetails: UnsignedOrderItem) {
        TODO("Not yet implemented")
    }

    /**
     * Only records the provider id for later signing; no view is changed here.
     */
    override fun showPendedOrderCount(providerMasterId: Int) {
        this.providerMasterId = providerMasterId
    }

    /**
     * Hands the chosen physicians to the presenter, which decides what to reload or show.
     */
    override fun onPhysiciansSelected(orderingPhysicianFilterList: List<PendedOrdersResponse.Provider>) {
        presenter?.selectProvider(orderingPhysicianFilterList)
    }

    /**
     * Order matters here: the ids are cleared before the new rows are collected, so the button
     * count matches the list shown. For example, three PendedOrderItems yield three ids and the
     * button text is formatted with 3.
     */
    override fun showOrderItems(pendedOrderApiToPendedOrderItem: List<Any>) {
        requireBinding().recyclerView.visibility = View.VISIBLE
        pendedOrderIds.clear()
        pendedOrdersAdapter.items = pendedOrderApiToPendedOrderItem.toMutableList()
        if (!headerPositioned) {
            // indexOfFirst gives -1 when the list holds no PendedOrderItem, and that -1 is passed
            // to setAnimatedPosition as is.
            val index = pendedOrdersAdapter.data.indexOfFirst { it is PendedOrderItem }
            pendedOrdersAdapter.setAnimatedPosition(index)
            pendedOrdersAdapter.animateFirstItemTwice()
            headerPositioned = true
        }
        collectPendedOrderIds(pendedOrderApiToPendedOrderItem)
        updateSubmitButtonText(pendedOrderIds.size)
    }

    /**
     * Replaces the rows with a single NoDataItem; the collected ids and the button text keep their
     * previous values.
     */
    override fun showEmptyState() {
        val items = arrayListOf<Any>(NoDataItem())
        requireBinding().recyclerView.visibility = View.VISIBLE
        pendedOrdersAdapter.items = items
    }

    override fun showProgress() {
        requireBinding().progressBarOrders.visibility = View.VISIBLE
    }

    override fun showContent() {
        requireBinding().orderingPhysicianTv.visibility = View.VISIBLE
        requireBinding().physicianSpinner.visibility = View.VISIBLE
    }

    /**
     * Resets the slider so the user can slide again, then shows the connectivity-issue dialog with
     * the given description. Retry logs an analytics event and re-sends the same provider id and
     * order ids.
     */
    override fun showTitle(description: String) {
        requireBinding().signSlider.reset()
        activity?.also { activity ->
            activity.supportFragmentManager.beginTransaction()
                .also { ft ->
                    SignOrderConnectivityIssueDialog.Factory.newInstance(description).apply {
                        setOnDialogActionListener(object : SignOrderConnectivityIssueDialog.DialogActionListener {
                            override fun onPhoneClick() = callContactNumber()

                            override fun onRetryClick() {
                                AnalyticsTracker.instance.logEvent(
                                    "labs_table",
                                    "details",
                                    "button",
                                    "retry_sign_orders"
                                )
                                presenter?.signOrders(providerMasterId, pendedOrderIds)
                                dismissAllowingStateLoss()
                            }
                        })
                        isCancelable = true
                    }.also {
                        // Adds the dialog under this fragment's own tag. commitAllowingStateLoss
                        // avoids the IllegalStateException a plain commit throws after the state
                        // is saved.
                        ft.add(it, tag).commitAllowingStateLoss()
                    }
                }
        }
    }

    /**
     * Shows the signed banner with a singular or plural message and hides it after 5000 ms. For
     * example, 1 or 0 use order_signed and 3 uses orders_signed.
     */
    override fun showItemCount(signedOrders: Int) {
        // Cancels any earlier hide timer, so an older banner's countdown cannot hide the new
        // banner early.
        handler.removeCallbacksAndMessages(null)
        requireBinding().signSlider.reset()
        requireBinding().signPendedOrderBanner.visibility = View.VISIBLE

        requireBinding().signedOrdersCountTv.text = if (signedOrders > 1) String.format(resources.getString(R.string.orders_signed), signedOrders) else String.format(resources.getString(R.string.order_signed), signedOrders)

        handler.postDelayed({
            hideSignedMessage()
        }, 5000)
    }

    /**
     * Replaces any ActionDialogFragment already shown under the same tag within one transaction,
     * then shows a two-button error dialog. Both buttons clear the pended orders, and only index 0
     * also moves the host to the Summary tab.
     */
    override fun showError(description: String) {
        requireBinding().signSlider.reset()
        activity?.also { activity ->
            activity.supportFragmentManager.beginTransaction()
                .also { ft ->
                    activity.supportFragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME)?.also { fragment ->
                        ft.remove(fragment)
                    }
                    // Putting the transaction on the back stack lets back navigation undo the
                    // dialog add and the removal of the old dialog.
                    ft.addToBackStack(null)
                    ActionDialogFragment.newInstanceWithPriority(
                        getString(R.string.oops_title),
                        description,
                        getString(R.string.remove_pending_see_new_orders_btn),
                        getString(R.string.remove_pending_orders_btn),
                        true
                    ).apply {
                        setOnButtonClickListener {

                            // Branches on the button index the dialog reports; any other index
                            // does nothing.
                            when (it) {
                                0 -> {
                                    AnalyticsTracker.instance.logEvent(
                                        "orders",
                                        "details",
                                        "button",
                                        "remove_refresh_discontinued_orders"
                                    )
                                    dismissAllowingStateLoss()
                                    presenter?.clearPendedOrders()
                                    // The explicit qualifier reads this fragment's activity at
                                    // click time, not the outer lambda's captured activity or the
                                    // dialog's own activity. The tab switch and reset happen only
                                    // when that host is a PatientDetailsActivity.
                                    val detailsActivity = this@PendedOrdersFragment.activity
                                    if (detailsActivity is PatientDetailsActivity) {
                                        detailsActivity.selectTab("Summary")
                                        detailsActivity.resetSummary()
                                    }
                                }

                                1 -> {
                                    AnalyticsTracker.instance.logEvent(
                                        "orders",
                                        "details",
                                        "button",
                                        "remove_discontinued_orders"
                                    )
                                    dismissAllowingStateLoss()
                                    presenter?.clearPendedOrders()
                                }
                            }
                        }
                        isCancelable = true
                    }.also {
                        it.show(ft, ActionDialogFragment.CLASS_NAME)
                    }
                }
        }
    }

    /**
     * Puts the given name into the physician spinner label.
     */
    override fun showMessage(name: String) {
        requireBinding().physicianSpinner.text = name
    }

    /**
     * Single-button form of the error dialog: it also replaces an existing dialog with the same
     * tag, but the only action clears the pended orders.
     */
    override fun showSubtitle(description: String) {
        requireBinding().signSlider.reset()

        activity?.also { activity ->
            activity.supportFragmentManager.beginTransaction()
                .also { ft ->
                    activity.supportFragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME)?.also { fragment ->
                        ft.remove(fragment)
                    }
                    ft.addToBackStack(null)
                    ActionDialogFragment.newInstanceWithPriority(
                        getString(R.string.validation_dialog_title),
                        description,
                        getString(R.string.remove_pending_orders_btn),
                        null,
                        true
                    ).apply {
                        setOnButtonClickListener {

                            when (it) {
                                0 -> {
                                    AnalyticsTracker.instance.logEvent(
                                        "orders",
                                        "details",
                                        "button",
                                        "remove_discontinued_orders"
                                    )
                                    dismissAllowingStateLoss()
                                    presenter?.clearPendedOrders()
                                }
                            }
                        }
                        isCancelable = true
                    }.also {
                        it.show(ft, ActionDialogFragment.CLASS_NAME)
                    }
                }
        }
    }

    /**
     * Runs before onCreate, so the patient id is set before the presenter is built. When
     * patient_master_id is missing or empty, none of the other arguments are read either.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.also { args ->
            if (!TextUtils.isEmpty(args.getString("patient_master_id"))) {
                patientMasterId = args.getString("patient_master_id")
                patientObject = args.getParcelable("patient_object")
                episodeOfCare = args.getParcelable("episode_of_care")
                dialysisInfo = args.getParcelable("dialysis_info")
                modalityTypeId = args.getInt("modality_type_id")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the presenter only when a context exists, with an empty string when no patient id
        // was given. The WeakReference means the presenter does not keep the fragment reachable by
        // itself.
        presenter = context?.let {
            PendedOrdersPresenter(
                it,
                patientMasterId ?: "",
                AppSession.getInstance(),
                WeakReference(this),
                ApiEndpoints.pendedOrders,
                ApiEndpoints.removeOrder(),
                ApiEndpoints.removeOrderFromLocation(),
                ApiEndpoints.signPendingOrder(),
                PageLoadTracker("pended orders details"),
                SchedulerTransformers()
            )
        }
        presenter?.resetTracker()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates without attaching to the container, as the fragment manager attaches the
        // returned root itself.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentOrdersBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * The presenter is released and the binding dropped before the handler is cleared. Clearing
     * the handler here stops a pending banner hide from calling requireBinding after the view is
     * gone.
     */
    override fun onDestroyView() {
        presenter?.release()
        binding = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    /**
     * Signs with whatever provider id and order ids are stored at the moment of the slide.
     */
    override fun onSlideComplete() {
        presenter?.signOrders(providerMasterId, pendedOrderIds)
    }

    /**
     * Everything here is skipped when there is no context, which leaves pendedOrdersAdapter
     * unassigned.
     */
    protected fun setupViews(view: View) {
        context?.also {

            // Setup RecyclerView
            requireBinding().recyclerView.apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(it)
                pendedOrdersAdapter = PendedOrdersAdapter()
                adapter = pendedOrdersAdapter
                recyclerDecoration = RecyclerDecoration.Builder(this)
                    .showTopDivider(true)
                    .showBottomDivider(false)
                    .setDividerHeight(4)
                    .build()
            }

            pendedOrdersAdapter.itemListener = object :
                ListAdapterBase.ItemListener<Any> {
                override fun onItemClick(item: Any, position: Int, viewType: Int) {
                    // Any item click is treated as a pended order and passed to the presenter,
                    // which decides whether to show details.
                    presenter?.showOrderDetails(item as PendedOrderItem)
                }
                override fun onItemLongClick(item: Any, position: Int, viewType: Int) {
                    // NA
                }
            }

            requireBinding().physicianSpinner.setOnClickListener(::onOrderPhysicianClicked)
            // The slider starts disabled and grey until setLoading(true) is called.
            setLoading(false)
            requireBinding().signSlider.setOnSlideActionListener(this@PendedOrdersFragment)

            // Set gesture exclusion rects for Android 10 (API level 29) and above
            setupGestureExclusion()
        }
    }

    /**
     * With 0 orders the button reads the plain sign label; with n orders it uses the count string,
     * for example 4 gives sign_orders_btn_txt formatted with 4.
     */
    private fun updateSubmitButtonText(noOfPendedOrders: Int) {
        if (noOfPendedOrders == 0) {
            requireBinding().signSlider.submitButtonTxt.text = resources.getString(R.string.sign)
        } else {
            requireBinding().signSlider.submitButtonTxt.text = resources.getString(R.string.sign_orders_btn_txt, noOfPendedOrders)
        }
    }

    /**
     * true allows touch on the slider and shows the blue background; false blocks touch and shows
     * the disabled background. The background becomes null when there is no context.
     */
    override fun setLoading(isEnabled: Boolean) {
        requireBinding().signSlider.setTouchEnabled(isEnabled)
        requireBinding().signSlider.submitButton.background = if (isEnabled) {
            context?.let { ContextCompat.getDrawable(it, R.drawable.blue_button_bg) }
        } else {
            context?.let { ContextCompat.getDrawable(it, R.drawable.blue_button_disabled_bg) }
        }
    }

    /**
     * On API 29 and later, excludes the area from the sign container's top down to the screen
     * bottom from system gestures, so edge swipes there reach the slider. The listener removes
     * itself, so this runs once after the first layout, when the top is measured. For example, a
     * 1080x2340 screen with the container top at 1900 gives Rect(0, 1900, 1080, 2340).
     */
    private fun setupGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cxt = context ?: return
            requireBinding().signOrdersContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    requireBinding().signOrdersContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Cleared first so the list holds only the newly computed rect.
                    gestureExclusionRects.clear()
                    val screenHeight = cxt.resources.displayMetrics.heightPixels
                    val screenWidth = cxt.resources.displayMetrics.widthPixels
                    val signOrderViewTop = requireBinding().signOrdersContainer.top

                    // Define the bottom area where swipes are ignored
                    val quickSwitchViewRect = Rect(0, signOrderViewTop, screenWidth, screenHeight)

                    gestureExclusionRects.add(quickSwitchViewRect)

                    // Set the exclusion rects
                    requireBinding().root.systemGestureExclusionRects = gestureExclusionRects
                }
            })
        }
    }

    /**
     * One reusable list handed to systemGestureExclusionRects.
     */
    private val gestureExclusionRects = ArrayList<Rect>()
    /**
     * Manually shows list of physicians to choose from
     */
    private fun onOrderPhysicianClicked(view: View) {
        // Logs the dropdown tap before opening the physician filter dialog.
        AnalyticsTracker.instance.logEvent(
            "orders",
            "fluid_details",
            "dropdown",
            "select_order_physician"
        )
        showOrderingPhysicianDialog()
    }

    companion object {
        private val TAG: String = PendedOrdersFragment::class.java.name

        /**
         * Vanilla static factory to create `PendedOrdersFragment` instances
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String?,
            patientObject: ListItem?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            dialysisInfo: DialysisScheduleReturnObject?,
            activeModalityTypeId: Int
        ): PendedOrdersFragment = PendedOrdersFragment().apply {
            // These keys must match the ones onAttach reads, or the fragment starts without a
            // patient id.
            arguments = Bundle().apply {
                putString("patient_master_id", patientMasterId)
                putParcelable("patient_object", patientObject)
                putParcelable("episode_of_care", episodeOfCare)
                putParcelable("dialysis_info", dialysisInfo)
                putInt("modality_type_id", activeModalityTypeId)
            }
        }
    }
}
