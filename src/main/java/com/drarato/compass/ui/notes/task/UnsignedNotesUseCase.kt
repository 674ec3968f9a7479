/*
 * Loads the unsigned notes of one provider as a Single of UnsignedNotesResponse, keyed by the
 * integer provider id held in requestValues.
 */
package com.drarato.compass.ui.notes.task

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.UnsignedNotesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class UnsignedNotesUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<UnsignedNotesUseCase.RequestValues, UnsignedNotesResponse>(performanceTracker, api) {

    /**
     * Holds the request values used by the latest buildObservable call. Since it is lateinit,
     * reading it before the first call throws.
     */
    lateinit var values: RequestValues

    class RequestValues(val providerMasterID: Int) : BaseUseCase.RequestValues

    fun buildObservable(): Single<UnsignedNotesResponse> {
        values = requestValues
        val api = apiService.getUnsignedNotes(values.providerMasterID)
        return handleSingle(api, BaseUseCase.ErrorResponseMapper(UnsignedNotesResponse::class.java))
    }
}
