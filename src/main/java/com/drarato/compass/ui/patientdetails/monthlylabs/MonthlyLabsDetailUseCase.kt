/*
 * Fetches a patient's monthly lab details as an RxJava Single. fetchMonthlyLabs reads the patient
 * ID from the inherited requestValues, so a RequestValues must be set before it is called. The API
 * call is then passed through BaseUseCase.handleSingle together with an ErrorResponseMapper for
 * MonthlyLabsDetailResponse.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.montlylabs.MonthlyLabsDetailResponse
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

/**
 * Fetches the monthly labs details of a patient from the API.
 */
class MonthlyLabsDetailUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<MonthlyLabsDetailUseCase.RequestValues, MonthlyLabsDetailResponse>(
        performanceTracker,
        api
    ) {

    fun fetchMonthlyLabs(): Single<MonthlyLabsDetailResponse> {
        val monthlyLabsDetails =
            apiService.getMonthlyLabsDetails(requestValues.patientMasterID)

        return handleSingle(
            monthlyLabsDetails,
            BaseUseCase.ErrorResponseMapper(MonthlyLabsDetailResponse::class.java)
        )
    }

    class RequestValues(val patientMasterID: String) : BaseUseCase.RequestValues
}
