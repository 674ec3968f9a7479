/*
 * Use case that fetches the dashboard shifts for one location. The API Single is wrapped by
 * handleSingle, with an error mapper typed to DashboardShiftsResponse.
 */
package com.drarato.compass.ui.dashboard.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

open class DashboardShiftsRequest(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<DashboardShiftsRequest.DashboardShiftsValues, DashboardShiftsResponse>(performanceTracker, api) {

    private lateinit var values: DashboardShiftsValues

    class DashboardShiftsValues(val locationID: String) : BaseUseCase.RequestValues

    /**
     * Stores requestValues in values, then passes its locationID string unchanged to
     * getDashboardShifts.
     */
    fun buildRequest(): Single<DashboardShiftsResponse> {
        values = requestValues
        val response = apiService.getDashboardShifts(values.locationID)
        return handleSingle(response, BaseUseCase.ErrorResponseMapper(DashboardShiftsResponse::class.java))
    }
}
