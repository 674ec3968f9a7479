package com.drarato.compass.application.performance

import com.drarato.compass.application.analytics.usecase.LogAnalyticsUseCase
import com.drarato.compass.network.request.LogAnalyticsRequest
import com.drarato.compass.util.Logger
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * App-wide event log kept by ProviderHubApplication: each tracked event is sent to the server
 * through logEventUseCase. A failed send is only logged.
 */
class AnalyticsLogger(
    private val disposables: CompositeDisposable,
    private val logEventUseCase: LogAnalyticsUseCase
) {

    fun trackEvent(name: String, data: HashMap<String, String>) {
        val request = LogAnalyticsRequest.Builder()
            .name(name)
            .eventData(data)
            .build()
        logEventUseCase.requestValues = LogAnalyticsUseCase.LogParams(request)
        disposables.add(
            logEventUseCase.execute().subscribe(
                {},
                { Logger.warn(AnalyticsLogger::class.java.name, it.message, it) }
            )
        )
    }
}
