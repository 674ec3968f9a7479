/*
 * Requests chart data for a single patient through the API's getHdEdwChatData call and returns it
 * as a Single of EDWChartResponse. createObservable copies the base class's requestValues into a
 * field, then wraps the call with handleSingle and an error mapper built for that same response
 * type.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.edwchart.EDWChartResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class EdwChartFetcher(performanceTracker: PerformanceTracker,
                      api: ProviderHubAPI)
    : BaseUseCase<EdwChartFetcher.EdwChartValues, EDWChartResponse>(performanceTracker, api) {

    private lateinit var values: EdwChartValues

    fun createObservable(): Single<EDWChartResponse> {
        values = requestValues
        return apiService.getHdEdwChatData(values.patientMasterID)
                .handleSingle(ErrorResponseMapper(EDWChartResponse::class.java))
    }


    class EdwChartValues(val patientMasterID: String) : RequestValues
}
