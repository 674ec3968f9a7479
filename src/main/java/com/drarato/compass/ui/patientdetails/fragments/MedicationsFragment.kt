/*
 * Shows a patient's medications either as an expandable table filled through the
 * PatientHistoryView callbacks or as a web page in a WebView, depending on which layout the
 * presenter's medication flag selects. onAttach reads the patient ids and takes the presenter from
 * the parent MedicationDetailsFragment, so it has to run before onCreateView picks the layout.
 * onViewCreated then binds views, builds the table adapter and asks the presenter for data and the
 * page URL. showMessage loads that page and polls its HTML for sign-on error codes, sharing the
 * handler and cancelled flag with cancelPendingChecks, which onStop and a tab change use to stop
 * the polling.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.ui.BaseActivity
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.ActionDialogFragment
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.TableViewListener
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.PatientHistoryView
import com.drarato.compass.ui.patientdetails.diagnoses.MedicationPresenter
import com.drarato.compass.ui.patientdetails.requests.DialysisLocation
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory

class MedicationsFragment : BaseFragment(), PatientHistoryView {

    private var noRecordsLayout: LinearLayout? = null
    private var tableView: CustomTableView? = null
    private var adapter: ExpandableTableViewAdapter? = null
    private var presenter: MedicationPresenter? = null
    /**
     * Stays empty when no arguments are set; onAttach also turns a stored null into an empty
     * string, because Bundle.getString with a default returns that default for a null value.
     */
    private var patientMasterId: String = ""
    private var progressBar: ProgressBar? = null
    private var manageMedsText: TextView? = null
    /**
     * While this is null, onViewCreated skips loadMedications entirely.
     */
    private var patientCareId: String? = null
    private var webView: WebView? = null
    private var progressSpinnerLayout: FrameLayout? = null
    private var scrollView: NestedScrollView? = null
    /**
     * Created anew by each showMessage call and cleared by cancelPendingChecks; the polling posts
     * through handler?, so once it is null no further checks are posted.
     */
    private var handler: Handler? = null
    /**
     * Guards the error dialogs, because a JavaScript result can still arrive after polling was
     * cancelled; showMessage resets it to false.
     */
    private var cancelled: Boolean = false

    /**
     * When no listener is set, the tab counts as selected.
     */
    private var tabSelectionListener: DetailsTextProvider? = null

    // ============================================================================================
    // Private Methods
    // ============================================================================================
    private fun isMedicationsTabSelected(): Boolean {
        // Returns false whenever canShowUi() fails; otherwise a set listener must report exactly
        // the text "Medications" for the tab to count as selected.
        if (!canShowUi()) return false
        if (tabSelectionListener != null) {
            return ("Medications" == tabSelectionListener?.detailsText)
        }
        return true
    }

    private fun cancelPendingChecks() {
        cancelled = true
        // Passing null removes every pending callback and message on this handler, not one
        // specific poll.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }


    /**
     * Rebuilds the adapter on every call, so it must run after bindViews; if tableView is null the
     * adapter becomes null and later showHistoryTables data is dropped. With no context nothing
     * changes. Columns 0 to 4 get fixed pixel widths from dimension resources.
     */
    private fun setUpTable() {
        val context = getContext()
        if (context != null) {
            val widthDimens = HashMap<Int, Int>()
            widthDimens[0] = resources.getDimensionPixelOffset(R.dimen.table_200)
            widthDimens[1] = resources.getDimensionPixelOffset(R.dimen.table_150)
            widthDimens[2] = resources.getDimensionPixelOffset(R.dimen.table_150)
            widthDimens[3] = resources.getDimensionPixelOffset(R.dimen.table_250)
            widthDimens[4] = resources.getDimensionPixelOffset(R.dimen.table_125)

            var newAdapter: ExpandableTableViewAdapter? = null
            if (tableView != null) {
                val formatterFactory: ResourceProviderFactory = ResourceProviderFactory(context)
                val sizeSpec = TableSizeSpec(2, 1, tableView!!.rowHeaderWidth, widthDimens)
                newAdapter =  ExpandableTableViewAdapter(
                    context,
                    Formatters(
                        sizeSpec,
                        null,
                        CornerHeaderFormatter(getString(R.string.start_date),getString(R.string.name),null,formatterFactory),
                        null,
                        null,
                        null,
                        null,
                        MultiLineCellFormatter(context, formatterFactory, null, null, sizeSpec)
                    )
                )
            }
            adapter = newAdapter
            tableView?.setAdapter(newAdapter)
        }
    }


    /**
     * Does nothing unless the context is a BaseActivity. commitAllowingStateLoss lets the dialog
     * be added even after the activity saved its state, and the analytics event is logged only
     * when the dialog is added.
     */
    private fun showErrorDialog(errorText: String) {
        if (getContext() is BaseActivity) {
            val transaction: FragmentTransaction =
                (getContext() as BaseActivity).supportFragmentManager.beginTransaction()
            val factory =
                MedReviewErrorDialog
            val dialog: DialogFragment = factory.newInstance(errorText)
            dialog.isCancelable = true
            transaction.add(dialog, factory.TAG)
            transaction.commitAllowingStateLoss()
            AnalyticsTracker.instance.logEvent(
                "medreview_erx",
                "medications_details",
                "show", "medreview_launch_error"
            )
        }
    }

    private fun showSessionDialog(resultCode: Int) {

        // Result code 805 picks the session-expired text and 804 the logout text; any other code
        // gives an empty message.
        val text: String = when (resultCode) {
            805 -> getString(R.string.medication_erx_session_expired)
            804 -> getString(R.string.medication_erx_logout)
            else -> ""
        }
        // Any dialog already shown under the same tag is removed in the same transaction, so
        // repeated results leave one dialog, and the transaction goes on the back stack.
        val context: Context? = activity
        if (context is FragmentActivity) {
            val transaction: FragmentTransaction =
                context.supportFragmentManager.beginTransaction()
            val previousDialog: Fragment? =
                context.supportFragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME)
            if (previousDialog != null) {
                transaction.remove(previousDialog)
            }
            transaction.addToBackStack(null)
            val dialogFragment: ActionDialogFragment =
                ActionDialogFragment.newInstanceWithPriority(
                    null,
                    text,
                    getString(R.string.ok),
                    null,
                    true
                )

            dialogFragment.setOnButtonClickListener { button ->
                if (button == 0) {
                    dialogFragment.dismissAllowingStateLoss()
                }
            }
            // With cancelling turned off, back presses and outside taps leave it open; the OK
            // button (index 0) dismisses it.
            dialogFragment.setCancelable(false)
            dialogFragment.show(transaction, ActionDialogFragment.CLASS_NAME)
        }
    }

    /**
     * Hides the table and shows the no-records layout.
     */
    override fun showLoading() {
        tableView?.setVisibility(View.GONE)
        noRecordsLayout?.setVisibility(View.VISIBLE)
    }

    override fun hideProgress() {
        progressBar?.visibility = View.GONE
        tableView?.setVisibility(View.VISIBLE)
    }

    /**
     * Shows the WebView and hides the spinner; showNoHistory below does the reverse.
     */
    override fun hideHistoryTables() {
        webView?.visibility = View.VISIBLE
        progressSpinnerLayout?.visibility = View.GONE
    }

    override fun showNoHistory() {
        webView?.visibility = View.GONE
        progressSpinnerLayout?.visibility = View.VISIBLE
    }

    override fun showProgress() {
        noRecordsLayout?.setVisibility(View.GONE)
        progressBar?.setVisibility(View.VISIBLE)
        tableView?.setVisibility(View.GONE)
    }

    /**
     * Data reaches the table only if setUpTable created an adapter, yet the table is made visible
     * either way.
     */
    override fun showHistoryTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        adapter?.setAllItems(columnHeaderList, rowHeaderList, cellValues)
        tableView?.setVisibility(View.VISIBLE)
        noRecordsLayout?.setVisibility(View.GONE)
    }

    /**
     * With no parent fragment the message is dropped.
     */
    override fun showErrorMessage(error: String?) {
        // A non-null parent that is not a MedicationDetailsFragment makes this cast throw.
        val parentFragment = getParentFragment() as MedicationDetailsFragment?
        parentFragment?.showErrorMessage(error)
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun showMessage(iFrameUrl: String) {
        // Each call creates a fresh handler and clears the cancelled flag, so polling can run
        // again after an earlier cancel.
        handler = Handler(Looper.getMainLooper())
        cancelled = false

        webView?.setWebViewClient(object : WebViewClient() {
            // Polls the loaded page once per second for known sign-on error codes
            private fun scheduleCheck(attempt: Int) {
                // Counts attempts down to zero: onPageFinished starts at 30, so one chain polls at
                // most 31 times, each one second after the previous result. A page finishing again
                // starts a second chain.
                if (attempt < 0) return
                handler?.postDelayed({
                    // evaluateJavascript hands back the body HTML as a JSON-encoded string, which
                    // is searched as plain text.
                    webView?.evaluateJavascript(
                        "(function(){return window.document.body.outerHTML})();",
                        { s: String ->
                            if (!isMedicationsTabSelected()) {
                                cancelPendingChecks()
                                return@evaluateJavascript
                            }
                            // The cancelled check is repeated because cancellation can happen
                            // between posting the check and getting its result; each match stops
                            // polling before its dialog, so one page shows at most one error
                            // dialog.
                            if (s.contains("SSO-211") && !cancelled) {
                                cancelPendingChecks()
                                showErrorDialog(getString(R.string.med_review_invalid_clinic_location_error_text))
                            } else if (s.contains("SSO-305") && !cancelled) {
                                cancelPendingChecks()
                                showErrorDialog(getString(R.string.med_review_missing_user_error_text));
                            } else {
                                // No code found, so the next poll is posted with one attempt
                                // fewer.
                                scheduleCheck(attempt - 1)
                            }
                        })
                }, 1000)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val attempts = 30
                scheduleCheck(attempts)
            }

            // Always returns true, so the WebView never follows a link by itself. A URL ending in
            // "timeout" or "logout", in any letter case, only records that condition on the
            // presenter and is not loaded. For example ".../session/LOGOUT" sets "logout". Any
            // other URL clears the condition and is loaded here.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val requestedUrl = request?.url.toString()
                if (requestedUrl.endsWith("timeout", true)) {
                    presenter?.setCondition("timeout")
                } else if (requestedUrl.endsWith("logout", true)) {
                    presenter?.setCondition("logout")
                } else {
                    presenter?.setCondition("")
                    view?.loadUrl(requestedUrl)
                }
                return true;
            }
        });

        webView?.setOnTouchListener(object : View.OnTouchListener {

            // On a drag, contentHeight (in dp) is converted to pixels; for example 800 dp at
            // density 2 gives 1600 px, and with a measured height of 1200 the layout height is set
            // to 1600. The height only grows, never shrinks.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_MOVE) {
                    val context = getContext()
                    val contentHeight = webView?.contentHeight
                    val measuredHeight = webView?.measuredHeight
                    if (context != null && contentHeight != null && measuredHeight != null) {
                        val dp_px = UiUtils.dpToPx(context, contentHeight.toFloat()).toInt()
                        if (dp_px > measuredHeight) {
                            val params = webView?.layoutParams
                            params?.height = dp_px
                            webView?.layoutParams = params
                        }
                    }
                }
                // Returning false leaves the event to the WebView's own handling.
                return false
            }

        })

        webView?.setBackgroundColor(resources.getColor(R.color.transparent, null))
        // JavaScript must be on for the evaluateJavascript polling above to return the page HTML.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.loadUrl(iFrameUrl)

    }

    /**
     * Layouts may lack some of these views, so each is kept nullable. The table starts hidden
     * until data or hideProgress shows it, and the presenter receives the current orientation
     * constant as its selected index.
     */
    protected fun bindViews(view: View) {
        manageMedsText = view.findViewById(R.id.manage_meds_tv)
        noRecordsLayout = view.findViewById(R.id.no_records_layout)
        tableView = view.findViewById(R.id.medication_table_view)
        progressBar = view.findViewById(R.id.progressbar)
        progressSpinnerLayout = view.findViewById(R.id.progress_spinner_layout)
        webView = view.findViewById(R.id.manage_home_meds_wv)
        scrollView = view.findViewById(R.id.scroll_view_container)
        tableView?.setUpStyle()
        tableView?.setUpLayout()

        tableView?.setVisibility(View.GONE)
        if (tableView != null) {
            ViewCompat.setElevation(
                tableView!!,
                resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
            ViewCompat.setElevation(
                tableView!!.rowHeaderRecyclerView,
                resources.getDimension(R.dimen.margin_micro)
            )
            tableView?.setTableViewListener(TableViewListener(tableView!!))

            if (presenter != null && canShowUi()) {
                val defaultIndex = activity?.getResources()?.configuration?.orientation
                defaultIndex?.let {
                    presenter?.setSelectedIndex(it)
                }
            }

        }
    }

    /**
     * Makes the scroll view stretch its child to fill the viewport; nothing in this class calls
     * it.
     */
    fun fillScrollViewport() {
        scrollView?.setFillViewport(true)
    }

    /**
     * A null argument removes the listener, after which the tab always counts as selected.
     */
    fun setTabSelectionListener(patientDetailsPageTabSelectionListener: DetailsTextProvider?) {
        tabSelectionListener = patientDetailsPageTabSelectionListener
    }

    /**
     * Only request code 803 is handled: RESULT_OK subscribes to live medication updates for the
     * patient, and any other result shows the session dialog, which has an empty message unless
     * the code is 804 or 805.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            803 -> if (resultCode == Activity.RESULT_OK) {
                presenter?.subscribeRealtimeMedications(patientMasterId)
            } else {
                showSessionDialog(resultCode)
            }
        }
    }

    /**
     * Without a MedicationDetailsFragment parent the presenter stays null, so the in-center layout
     * is used and no data is requested.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val arguments = arguments
        if (arguments != null) {
            patientMasterId = arguments.getString("patient_master_id", "")
            patientCareId = arguments.getString("patient_care_id")
        }
        presenter = (getParentFragment() as MedicationDetailsFragment?)?.getMedicationPresenter()
        presenter?.attachView(this)
        presenter?.resetTracker()
    }

    /**
     * Keeps the presenter's selected index in step with the new orientation constant, matching
     * what bindViews set at start.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter?.setSelectedIndex(newConfig.orientation)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Only a presenter reporting medication as enabled gives the home layout with the WebView;
        // a null presenter gives the in-center layout.
        return if (presenter == null || !presenter!!.isMedicationEnabled()) {
            inflater.inflate(R.layout.fragment_medications_incenter, container, false)
        } else {
            inflater.inflate(R.layout.fragment_medications_home, container, false)
        }
    }

    /**
     * Stops polling so no error dialog appears while stopped; polling resumes only through another
     * showMessage call.
     */
    override fun onStop() {
        super.onStop()
        cancelPendingChecks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindViews must come first, since setUpTable reads tableView and its row header width.
        bindViews(view)
        setUpTable()
        if (patientCareId != null) {
            // Always requests the Home dialysis location code, together with the current
            // tablet-layout flag.
            presenter?.loadMedications(
                patientMasterId, DialysisLocation.Home.code.toString(),
                patientCareId!!,
                isTabletLayout
            )
        }

        AppSession.getInstance().setLocationSelected(true)
        // The page URL is requested even when the medications load was skipped.
        presenter?.loadIframeUrl()
    }

    companion object {
        private val TAG: String = MedicationsFragment::class.java.canonicalName

        /**
         * Creates the fragment with the given patient ids as arguments.
         */
        @JvmStatic
        fun newInstance(patientMasterId: String?, patientCareId: String?): MedicationsFragment {
            // Null ids are stored as they are; onAttach turns a null master id into an empty
            // string, while a null care id stays null.
            val bundle = Bundle()
            bundle.putString("patient_master_id", patientMasterId)
            bundle.putString("patient_care_id", patientCareId)
            val fragment = MedicationsFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
