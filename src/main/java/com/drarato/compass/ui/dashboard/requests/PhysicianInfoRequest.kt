/*
 * Use case that fetches the dashboard physician info. It takes no request values of its own. The
 * API Single is wrapped by handleSingle with an error mapper typed to PhysicianInfoResponse.
 */
package com.drarato.compass.ui.dashboard.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.dashboard.PhysicianInfoResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

open class PhysicianInfoRequest(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<BaseUseCase.RequestValues, PhysicianInfoResponse>(performanceTracker, api) {

    fun buildRequest(): Single<PhysicianInfoResponse> {
        val response = apiService.getDashboardPhysicianInfo()
        return handleSingle(response, BaseUseCase.ErrorResponseMapper(PhysicianInfoResponse::class.java))
    }

}
