/*
 * Wraps the API's pendingErxCount call as a Completable through handleCompletable from
 * BaseUseCase. Callers learn only whether the call succeeded or failed, not the count.
 */
package com.drarato.compass.ui.pendingerx

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

class PendingErxCountUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<BaseUseCase.RequestValues, CompassResponse>(
        performanceTracker, api
    ) {
    fun getPendingErxCount(): Completable {
        return handleCompletable(
            apiService.pendingErxCount
        )
    }
}
