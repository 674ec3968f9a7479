/*
 * Shows the pending e-prescription page in a WebView, with the page URL fetched by
 * PendingErxPresenter for the location id taken from the launching intent. onCreate builds the
 * views, reads "location_id" and creates the presenter, and it requests content only when an id is
 * present. The presenter then drives showProgress, hideProgress, showErrorMessage and loadIFrame.
 * Each finished page load starts a once-a-second poll of the page body for two SSO error codes,
 * and navigation to URLs ending in "timeout" or "logout" finishes the activity with result codes
 * 806 or 807. A shared main-thread Handler and the stopped flag let onStop or a detected error
 * cancel pending polls.
 */
package com.drarato.compass.ui.home.pendingErx

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.ui.BaseActivity
import com.drarato.compass.ui.custom.peekbar.NotificationBanner
import com.drarato.compass.ui.patientdetails.fragments.MedReviewErrorDialog
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.LegacyNetworkUtils
import com.drarato.compass.util.SchedulerTransformers

class PendingErxActivity: BaseActivity(), PendingErxView {

    private lateinit var pendingErxWebView: WebView
    private lateinit var pendingErxPresenter: PendingErxPresenterContract
    private lateinit var progressLayout: FrameLayout
    private lateinit var pendingErxBackBtn: LinearLayout
    /**
     * Stays null when the intent has no "location_id" extra, and then no request is made.
     */
    private var locationId: String? = null
    /**
     * Created in loadIFrame. stopPendingCallbacks sets it to null, after which scheduleCheck posts
     * nothing.
     */
    private var handler: Handler? = null
    /**
     * Once true, it is never reset in this class. It stops evaluations that are already running
     * from opening an error dialog.
     */
    private var stopped: Boolean = false

    override fun isUnauthorizedHandlingEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_erx)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.bright_sky_blue_secondary, null)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        initViews()
        // The views must exist before the presenter can call showProgress, and the presenter must
        // exist before the request below.
        readLocationId()
        initPresenter()
        locationId?.let {
            pendingErxPresenter.getPendingErxContent(it)
        }
    }

    private fun readLocationId() {
        intent?.let {
            locationId = it.getStringExtra("location_id")
        }
    }

    private fun initPresenter() {
        // The activity is passed both as the context and as the view.
        pendingErxPresenter = PendingErxPresenter(
            this,
            this,
            PageLoadTracker("pending erx"),
            ApiEndpoints.getDrFirstPrescriptionsIframeUrl(),
            SchedulerTransformers()
        )
    }

    private fun initViews() {
        pendingErxWebView = findViewById(R.id.pending_erx_wv)
        progressLayout = findViewById(R.id.progress_layout)
        pendingErxBackBtn = findViewById(R.id.pending_erx_back_btn)
        pendingErxBackBtn.setOnClickListener { onBackPressed() }
        pendingErxWebView.settings.builtInZoomControls = true
        pendingErxWebView.settings.displayZoomControls = false
    }

    override fun onStop() {
        super.onStop()
        // Cancels polling. Because handler is now null, a later onPageFinished posts nothing
        // unless loadIFrame runs again.
        stopPendingCallbacks()
    }

    private fun setResultAndNotify(condition: String, resultCode: Int) {
        // Records the condition on the presenter before setting the result code.
        pendingErxPresenter.setCondition(condition)
        setResult(resultCode)
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed so this result is the one delivered when the activity
        // finishes.
        setResult(RESULT_OK)
        super.onBackPressed()
        AnalyticsTracker.instance.logEvent("pending_erx", "pending_erx", "button", "close_pending_erx")
    }

    override fun hideProgress() {
        pendingErxWebView.visibility = View.VISIBLE
        progressLayout.visibility = View.GONE
    }

    override fun showProgress() {
        pendingErxWebView.visibility = View.GONE
        progressLayout.visibility = View.VISIBLE
    }

    override fun showErrorMessage(error: String?) {
        // The banner's title, message and type are all chosen by whether a network is available.
        val isNetworkAvailable = LegacyNetworkUtils.isNetworkAvailable(this)
        val builder = NotificationBanner.Builder()
        builder.setTitle(if (isNetworkAvailable) getString(R.string.server_error_title) else getString(R.string.no_internet_connection_title))
        builder.setMessage(if (isNetworkAvailable) getString(R.string.server_error_message) else getString(R.string.no_internet_connection_message))
        builder.setDuration(-2)
        builder.setType(if (isNetworkAvailable) 2 else 0)
        builder.setDismissable(true)
        builder.setBackgroundColorRes(R.color.coral_pink)
        builder.setListener(this)
        showPeekBar(builder)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadIFrame(iFrameUrl: String) {
        pendingErxWebView.setBackgroundColor(getColor(android.R.color.transparent))
        pendingErxWebView.settings.javaScriptEnabled = true
        pendingErxWebView.settings.domStorageEnabled = true
        // A main-looper Handler, so the delayed checks run on the UI thread that the WebView
        // needs.
        handler = Handler(Looper.getMainLooper())
        pendingErxWebView.webViewClient = object: WebViewClient() {

            // Checks the page body for SSO error codes once a second until the count runs out
            private fun scheduleCheck(count: Int) {
                // A negative count ends the chain. Starting at 30, the page body is checked 31
                // times, one second apart.
                if(count < 0) {
                    return
                }
                handler?.let {
                    it.postDelayed({
                        pendingErxWebView.evaluateJavascript("(function(){return window.document.body.outerHTML})();") { html ->
                            when {
                                // Each match also requires !stopped. A stopped match falls to the
                                // else branch, where the null handler ends the chain.
                                html.contains("SSO-211") && !stopped -> {
                                    stopPendingCallbacks()
                                    showErrorDialog(getString(R.string.med_review_invalid_clinic_location_error_text))
                                }
                                html.contains("SSO-305") && !stopped -> {
                                    stopPendingCallbacks()
                                    showErrorDialog(getString(R.string.med_review_missing_user_error_text))
                                }
                                else -> {
                                    scheduleCheck(count - 1)
                                }
                            }
                        }
                    }, 1000)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Every onPageFinished starts its own chain, so several page loads can poll at the
                // same time.
                scheduleCheck(30)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                when {
                    // The suffix match ignores case, so a URL ending in "/TIMEOUT" also finishes
                    // the activity with 806.
                    url.endsWith("timeout", true) -> {
                        setResultAndNotify("timeout", 806)
                        finish()
                    }
                    url.endsWith("logout", true) -> {
                        setResultAndNotify("logout", 807)
                        finish()
                    }
                    else -> {
                        // Any other URL clears the condition and loads in the same WebView.
                        // Returning true below stops the WebView from handling the navigation
                        // itself.
                        pendingErxPresenter.setCondition("")
                        view?.loadUrl(url)
                    }
                }
                return true
            }
        }
        pendingErxWebView.loadUrl(iFrameUrl)
    }

    private fun showErrorDialog(errorText: String) {
        supportFragmentManager.beginTransaction().apply {
            val errorDialogFragment = MedReviewErrorDialog.newInstance(errorText).apply {
                isCancelable = true
            }
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved.
            add(errorDialogFragment, MedReviewErrorDialog.TAG).commitAllowingStateLoss()
            AnalyticsTracker.instance.logEvent("pending_erx", "pending_erx", "show", "medreview_launch_error")
        }
    }

    /**
     * Passing a null token removes all posted callbacks and messages.
     */
    private fun stopPendingCallbacks() {
        stopped = true
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
