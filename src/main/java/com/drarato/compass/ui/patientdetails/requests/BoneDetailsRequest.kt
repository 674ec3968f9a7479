/*
 * Fetches bone details for one patient and episode of care. buildObservable reads the request
 * values set on the BaseUseCase and calls getBoneDetails on ProviderHubAPI with the patient master
 * ID and episode-of-care ID, then returns the Single wrapped by handleSingle with an error mapper
 * for BoneDetailsResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.BoneDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

/**
 * A request to get Bone Details
 */
class BoneDetailsRequest  constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<BoneDetailsRequest.BoneDetailsValues, BoneDetailsResponse>(performanceTracker, api) {

    /**
     * Assigned only in buildObservable, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var values: BoneDetailsValues

    fun buildObservable(): Single<BoneDetailsResponse> {

        this.values = this.requestValues

        val observable = api.getBoneDetails(values.patientMasterID, values.episodeOfCareID)
        return handleSingle(observable, ErrorResponseMapper(BoneDetailsResponse::class.java))
    }

    class BoneDetailsValues(val patientMasterID: String, val episodeOfCareID: String) : BaseUseCase.RequestValues
}
