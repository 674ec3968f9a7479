/*
 * Fetches a patient's lab history, filtered by lab category and modality type, as a Single of
 * LabHistoryResponse. createObservable keeps no field of its own. It reads requestValues directly
 * for each of the three arguments, so all of them come from whatever values the base class holds
 * at call time.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.labhistory.LabHistoryResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class LabHistoryFetcher(performanceTracker: PerformanceTracker,
                        api: ProviderHubAPI)
    : BaseUseCase<LabHistoryFetcher.LabHistoryValues, LabHistoryResponse>(performanceTracker, api) {

    fun createObservable(): Single<LabHistoryResponse> {
        return apiService.getLabHistory(
            requestValues.patientMasterId,
            requestValues.labCategoryType,
            requestValues.modalityTypeId)
                .handleSingle(ErrorResponseMapper(LabHistoryResponse::class.java))
    }

    class LabHistoryValues(val patientMasterId: String,
                           val labCategoryType: String,
                           val modalityTypeId: Int) : RequestValues
}
