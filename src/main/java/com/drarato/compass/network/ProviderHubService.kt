/*
 * Builds the app's Retrofit API client on an OkHttp client with a fixed interceptor chain.
 * getNewAPIService creates a fresh instance per call. createRetrofit stores the Logger and
 * PrefHelper first, because the file-logging interceptor and MaintenanceInterceptor read them
 * while requests run, and then createOkHttpClient assembles the chain. Application interceptors
 * run in the order added, so MaintenanceInterceptor is outermost, and AuthorizationInterceptor
 * adds headers before the request reaches UnauthorizedInterceptor and, in test builds,
 * MockInterceptor. A mocked response returns without passing the logging interceptors added after
 * the mock.
 */
package com.drarato.compass.network

import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.ProviderHubApplication
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.PrefHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class ProviderHubService private constructor() {

    /**
     * KotlinJsonAdapterFactory maps Kotlin classes by reflection, honouring constructor default
     * values.
     */
    private val moshi: Moshi =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    /**
     * Assigned in createRetrofit. It is read only when a line is logged to file, so it must be set
     * before the first request runs.
     */
    private lateinit var logUtils: Logger
    /**
     * Assigned in createRetrofit. MaintenanceInterceptor reads and writes the maintenance flag
     * through it on every response.
     */
    private lateinit var preferencesHelper: PrefHelper

    /**
     * Connect, read and write each get a one-minute timeout. Pinning is added only when
     * DataUtils.extractHost returns a host.
     */
    private fun createOkHttpClient(): OkHttpClient {
        val httpClient = OkHttpClient.Builder().apply {
            connectTimeout(1, TimeUnit.MINUTES)
            readTimeout(1, TimeUnit.MINUTES)
            writeTimeout(1, TimeUnit.MINUTES)
        }

        // Added first, so it wraps everything below and sees each response after Authorization,
        // Unauthorized and any mock have run.
        httpClient.addInterceptor(MaintenanceInterceptor())
        httpClient.addInterceptor(AuthorizationInterceptor())
        httpClient.addInterceptor(UnauthorizedInterceptor())
        // The mock comes after AuthorizationInterceptor, so matched requests already carry the
        // added headers. Any response it serves passes back through UnauthorizedInterceptor and
        // MaintenanceInterceptor.
        if (AndroidUtils.isTestBuild()) {
            httpClient.addInterceptor(
                MockInterceptor(
                    ProviderHubApplication.appContext
                )
            )
        }

        // Full request and response bodies, with the Authorization header redacted, go to both
        // file and console only when AndroidUtils.isRooted() is true.
        if (AndroidUtils.isRooted()) {
            writeAPICallLogsInFile(httpClient)
            showAPICallLogsInConsole(httpClient)
        }

        // These two loggers are added last, so they are the innermost application interceptors and
        // see only requests the mock did not answer.
        writeBasicAPICallLogsInFirebaseCrashlytics(httpClient)
        writeProcessKeyAPICallHeaderLogsInFirebaseCrashlytics(httpClient)

        // OkHttp rejects connections to that host when the certificate chain has no key matching
        // the pinned SHA-256 hash.
        val host = DataUtils.extractHost("https://portal.example/Services/api/")
        host?.let {
            val certificatePinner =
                CertificatePinner.Builder()
                    .add(it, "sha256/980Ionqp3wkYtN9SZVgMzuWQzJta1nfxNPwTem1X0uc=")
                    .build()
            httpClient.certificatePinner(certificatePinner)
        }

        return httpClient.build()
    }

    /**
     * The logger and preferences are stored before createOkHttpClient runs, since interceptors
     * built there use them.
     */
    private fun createRetrofit(baseUrl: HttpUrl, logUtils: Logger,prefHelper: PrefHelper): Retrofit {
        this.logUtils = logUtils
        preferencesHelper = prefHelper
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
            .client(createOkHttpClient())
            .build()
    }

    private inner class AuthorizationInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // The bearer token is read from AppSession each time a request is sent. addHeader
            // appends, so an existing header with the same name stays alongside the new one.
            val request: Request = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer ${AppSession.getInstance().getAccessToken()}")
                .addHeader("User-Agent",buildUserAgent())
                .addHeader("x-platform", "Android")
                .addHeader("x-version","1.16.0")
                .addHeader("x-is-beta",isBeta())
                .build()

            return chain.proceed(request)
        }

        private fun isBeta() = if(AndroidUtils.isDebuggable()){"1" }else{"0"}
    }

    private inner class MaintenanceInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var response: Response? = null
            response = chain.proceed(chain.request())

            // A 502 while maintenance is off broadcasts MAINTENANCE_ACTIVE with the body text and
            // stores the flag, so the broadcast is sent once per maintenance period.
            if (response.code == ApiConstants.HttpStatus.BAD_GATEWAY && !preferencesHelper.isMaintenanceActive()) {
                val intent = Intent("compass.MaintenanceReceiver.MAINTENANCE_ACTIVE")
                // peekBody copies the body without consuming it, so the caller can still read the
                // returned response.
                intent.putExtra("maintenance_response_body", response.peekBody(Long.MAX_VALUE).string())
                LocalBroadcastManager.getInstance(ProviderHubApplication.appContext)
                    .sendBroadcast(intent)
                preferencesHelper.setMaintenanceActive(true)
                return response
            }

            // Traced over responses 502, 502, 200 with the flag off. The first 502 broadcasts
            // MAINTENANCE_ACTIVE and sets the flag. The second 502 skips that branch and the when
            // keeps the flag true. The 200 broadcasts MAINTENANCE_INACTIVE and the when clears the
            // flag.
            if ((response.code == ApiConstants.HttpStatus.OK) && (preferencesHelper.isMaintenanceActive())) {
                val intent = Intent("compass.MaintenanceReceiver.MAINTENANCE_INACTIVE")
                LocalBroadcastManager.getInstance(ProviderHubApplication.appContext)
                    .sendBroadcast(intent)
            }

            // Any other status code leaves the flag as it was.
            when (response.code) {
                ApiConstants.HttpStatus.OK -> preferencesHelper.setMaintenanceActive(false)
                ApiConstants.HttpStatus.BAD_GATEWAY -> preferencesHelper.setMaintenanceActive(true)
            }

            return response
        }
    }


    private inner class UnauthorizedInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // A 401 broadcasts USER_UNAUTHORIZED, but the response is still returned to the caller
            // unchanged.
            if (response.code == ApiConstants.HttpStatus.UNAUTHORIZED) {
                val intent = Intent("USER_UNAUTHORIZED")
                LocalBroadcastManager.getInstance(ProviderHubApplication.appContext)
                    .sendBroadcast(intent)
            }

            return response
        }
    }

    private fun showAPICallLogsInConsole(httpClient: OkHttpClient.Builder) {
        val consoleInterceptor = HttpLoggingInterceptor()
        consoleInterceptor.level = HttpLoggingInterceptor.Level.BODY
        consoleInterceptor.redactHeader("Authorization")
        httpClient.addInterceptor(consoleInterceptor)
    }

    /**
     * Each line is appended through logUtils under NETWORK_LOG, with the Authorization header
     * redacted.
     */
    private fun writeAPICallLogsInFile(httpClient: OkHttpClient.Builder) {
        val fileInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                logUtils.appendLine("NETWORK_LOG", message)
            }
        })

        fileInterceptor.level = HttpLoggingInterceptor.Level.BODY
        fileInterceptor.redactHeader("Authorization")
        httpClient.addInterceptor(fileInterceptor)
    }

    /**
     * BASIC logs only request and response lines, such as method, URL, status, size and timing,
     * without headers or bodies.
     */
    private fun writeBasicAPICallLogsInFirebaseCrashlytics(httpClient: OkHttpClient.Builder) {
        val crashlyticsNetworkInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                CrashlyticsLogger.logPageMessage("", "NETWORK_LOG", message)
            }
        })
        crashlyticsNetworkInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        httpClient.addInterceptor(crashlyticsNetworkInterceptor)
    }

    private fun writeProcessKeyAPICallHeaderLogsInFirebaseCrashlytics(httpClient: OkHttpClient.Builder) {
        val crashlyticsNetworkInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // only header lines mentioning the process key are forwarded
                if (message.contains("ProcessKey", true)) {
                    CrashlyticsLogger.logPageMessage("", "NETWORK_LOG", message)
                }
            }
        })
        // HEADERS also emits the request and response lines, and each of those is filtered the
        // same case-insensitive way.
        crashlyticsNetworkInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        httpClient.addInterceptor(crashlyticsNetworkInterceptor)
    }

    public companion object {

        private const val userAgentHeader: String =""

        @JvmStatic
        fun getNewAPIService(
            baseUrl: HttpUrl,
            logUtils: Logger,
            prefHelper: PrefHelper,
        ): ProviderHubAPI {
            // Each call builds a new service with its own OkHttpClient and Retrofit instance.
            return ProviderHubService()
                .createRetrofit(baseUrl,logUtils, prefHelper)
                .create(ProviderHubAPI::class.java)
        }

        @JvmStatic
        public fun buildUserAgent() : String{
            // When userAgentHeader is not empty it is used as is. Otherwise the agent has the form
            // "Android <sdk>|<brand> <model>|<version>", e.g. "Android 33|BrandX
            // Model1|<version>".
            return if (userAgentHeader.isEmpty()){
                "Android ${Build.VERSION.SDK_INT}|${Build.BRAND} ${Build.MODEL}|1.16.0"
            } else{
                userAgentHeader
            }
        }

    }

}
