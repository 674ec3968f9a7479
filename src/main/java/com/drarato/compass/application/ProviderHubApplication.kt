/*
 * Sets up process-wide services when the app starts and shares them through companion fields: the
 * API client, the push-notification and analytics-event managers, the application context and the
 * name of the current activity. onCreate runs the setup steps in a fixed order, after which other
 * code reaches these objects statically. The class also opens the service hub URL with a view
 * intent, builds remote-support sessions and starts or stops the remote-support service.
 * Security-provider installation is requested asynchronously, and this class receives its result
 * as the listener.
 */
package com.drarato.compass.application

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.lantarex.android.sdk.LantarexSession
import com.lantarex.android.sdk.LantarexSessionDelegate
import com.lantarex.android.sdk.LantarexSessionSingleton
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.AnalyticsLogger
import com.drarato.compass.application.pushnotifications.PushNotificationsManager
import com.drarato.compass.application.remotesupport.LantarexService
import com.drarato.compass.application.session.SessionKeepAlive
import com.drarato.compass.filestorage.AppFileWriter
import com.drarato.compass.network.ApiConstants
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.ProviderHubService
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.PrefHelper
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ProviderHubApplication : Application(), ProviderInstaller.ProviderInstallListener {
    companion object {
        @JvmStatic
        lateinit var pushNotificationsManager: PushNotificationsManager
        lateinit var analyticsLogger: AnalyticsLogger
        private val lantarexSession: LantarexSession? = null
        @JvmStatic
        lateinit var appContext: Context
        /**
         * Assigned once by initApi during onCreate; only this class can set it.
         */
        lateinit var providerHubApi: ProviderHubAPI
            private set
        /**
         * Compared in isCurrentActivity with Activity.localClassName; reading it before it is
         * assigned throws.
         */
        lateinit var currentActivity: String
    }

    /**
     * Created and started in onCreate and kept for the life of the application.
     */
    private lateinit var reachabilityHelper: SessionKeepAlive
    /**
     * Kept from startLantarexService so a later stop can target the same service.
     */
    private var serviceIntent: Intent? = null

    override fun onCreate() {
        super.onCreate()
        // Must come before initApi, which passes appContext to the file writer for the logger.
        appContext = applicationContext
        initApi()
        initPlayServices()
        PrefHelper.getInstance().initialize(this)
        initAnalyticsTracker()
        initAnalytics()
        initReachabilityHelper()
        // Loads the resource defaults for the flags that sign-in can later override.
        FeatureFlags.load(this)
        initPushNotifications()
        initAnalyticsLogger()
        createNotificationChannels()
    }

    private fun createSession(
        companyId: String,
        hostname: String,
        port: Int,
        sessionDelegate: LantarexSessionDelegate
    ): LantarexSession {
        var mPort = port
        // Ports outside 1 to 65535, such as 0 or 70000, are replaced by 443.
        if (port <= 0 || port > 65535) {
            mPort = 443
        }
        return LantarexSessionSingleton.createLantarexSession(appContext as Application?, companyId, hostname, mPort, sessionDelegate)
    }

    fun openServiceHub(context: Context, remoteServiceHubUrl: String?) {
        var serviceHubUrl = remoteServiceHubUrl
        // A null or empty argument falls back to the URL from the stored application settings.
        if (serviceHubUrl.isNullOrEmpty()) {
            val response = AppSession.getInstance().applicationSettings
            // Without stored settings there is no URL to open, so nothing happens.
            if (response == null) return
            serviceHubUrl = response.serviceHubURL
        }

        if (serviceHubUrl != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(serviceHubUrl)
            context.startActivity(intent)

            // The event is logged only when a URL was actually opened.
            AnalyticsTracker.instance.logEvent("information", "dashboard", "button", "pending_supply_prescription")
        }
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from Android O onward; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(getString(R.string.push_notifications_channel_id), getString(R.string.providerHub_timeout),
                    NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.enableVibration(true)
            mNotificationManager.createNotificationChannel(channel)
        }
    }

    fun getLantarexSession(companyId: String, hostname: String, port: Int, sessionDelegate: LantarexSessionDelegate): LantarexSession {
        // Falls back to createSession when no stored session exists.
        return lantarexSession ?: createSession(companyId, hostname, port, sessionDelegate)
    }

    private fun initApi() {
        // An unparsable base URL throws here, so onCreate fails before any further setup.
        val baseUrl = ApiConstants.BASE_URL.toHttpUrlOrNull() ?: throw Exception("Invalid API base URL!")

        providerHubApi = ProviderHubService.getNewAPIService(baseUrl, Logger(AppFileWriter(appContext)), PrefHelper.getInstance())
    }

    private fun initAnalyticsTracker() {
        val tracker = AnalyticsTracker.instance
        tracker.init(applicationContext)
    }

    private fun initAnalytics() {
        // AppCenter analytics and crash reporting are started only on devices not detected as
        // rooted.
        if (!AndroidUtils.isRooted())
            AppCenter.start(this, "<APP_CENTER_SECRET>", Analytics::class.java, Crashes::class.java)
    }

    private fun initAnalyticsLogger() {
        val mCompositeDisposable = CompositeDisposable()
        val logEventUsecase = ApiEndpoints.getLogEvents()
        // Each manager gets its own CompositeDisposable and use case from ApiEndpoints.
        analyticsLogger = AnalyticsLogger(mCompositeDisposable, logEventUsecase)
    }

    private fun initPushNotifications() {
        val session = AppSession.getInstance()
        val compositeDisposable = CompositeDisposable()
        val apiFactory = ApiEndpoints
        val registerPushNotificationsUseCase = apiFactory.registerPushNotifications()
        val unregisterPushNotificationsUseCase = apiFactory.unregisterPushNotifications()
        // The manager receives the shared AppSession along with the register and unregister use
        // cases.
        pushNotificationsManager = PushNotificationsManager(session, compositeDisposable, registerPushNotificationsUseCase, unregisterPushNotificationsUseCase)
    }

    private fun initReachabilityHelper() {
        reachabilityHelper =
                SessionKeepAlive(appContext)
        // The keep-alive timer starts as soon as the application is created.
        reachabilityHelper.startTimer()
    }

    override fun onProviderInstalled() {}

    /**
     * Every error shows a system notification; for a resolvable error the user can act on it.
     */
    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        GoogleApiAvailability.getInstance().showErrorNotification(this, errorCode)
    }

    private fun initPlayServices() {
        // The result arrives later through onProviderInstalled or onProviderInstallFailed on this
        // class.
        ProviderInstaller.installIfNeededAsync(this, this)
    }

    fun stopLantarexService() {
        // Only a service started through startLantarexService can be stopped. Before that call, this
        // does nothing.
        if (serviceIntent != null) stopService(serviceIntent)
    }

    fun startLantarexService() {
        // The intent is kept so stopLantarexService stops the same service.
        serviceIntent = Intent(applicationContext, LantarexService::class.java)
        startService(serviceIntent)
    }

    fun isCurrentActivity(activity: Activity): Boolean {
        return activity.localClassName == currentActivity
    }
}
