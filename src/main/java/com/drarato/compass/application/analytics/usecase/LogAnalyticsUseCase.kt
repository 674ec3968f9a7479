package com.drarato.compass.application.analytics.usecase

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.LogAnalyticsRequest
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

/**
 * Sends one analytics event to the server (POST logs/events); only success or failure matters.
 */
class LogAnalyticsUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<LogAnalyticsUseCase.LogParams, CompassResponse>(performanceTracker, api) {

    fun execute(): Completable {
        return handleCompletable(apiService.logAnalytics(requestValues.request))
    }

    class LogParams(val request: LogAnalyticsRequest) : RequestValues
}
