package com.drarato.compass.ui.adequacy

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.adequacy.AdequacyDetailResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Use case class for fetching Adequacy details.
 * Extends [BaseUseCase] and implements the necessary logic for making API requests to retrieve Adequacy details.
 *
 * @param performanceTracker Tracks performance metrics for the use case.
 * @param api API interface for fetching the Adequacy details.
 */
class AdequacyDetailsUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<AdequacyDetailsUseCase.RequestValues, AdequacyDetailResponse>(performanceTracker, api) {

    /**
     * Fetches Adequacy details from the API and handles the response.
     *
     * @return A stream emitting the [AdequacyDetailResponse] result.
     */
    fun fetchAdequacyDetails(): Single<AdequacyDetailResponse> {
        // requestValues must already hold the patient, care and modality ids. The fragment passes
        // the episode-of-care id as careId.
        val singleRequest = apiService.getAdequacyDetails(
            requestValues.patientMasterID,
            requestValues.careId,
            requestValues.modalityTypeId
        )
        // Failures come back through this stream too, so callers handle errors there rather than
        // catching them around the call.
        return handleSingle(
            singleRequest,
            BaseUseCase.ErrorResponseMapper(AdequacyDetailResponse::class.java)
        )
    }

    /**
     * Class representing the request values required to fetch Adequacy details.
     *
     * @param patientMasterID The patient's master ID.
     * @param careId The care ID for the patient.
     * @param modalityTypeId The modality type ID.
     */
    class RequestValues(
        val patientMasterID: String,
        val careId: String,
        val modalityTypeId: Int
    ) : BaseUseCase.RequestValues
}
