/*
 * Sends the request that creates the impression plan card and returns the response as a
 * Single<ImpressionPlanApi>. Callers set requestValues to a CreateCardParams first, because
 * execute copies them into values and builds the call from their request.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class CreateCardUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<CreateCardUseCase.CreateCardParams, ImpressionPlanApi>(performanceTracker, api) {

    lateinit var values: CreateCardParams

    fun execute(): Single<ImpressionPlanApi> {
        values = requestValues
        val endpointCall = apiService.createImpressionPlanCard(values.request)
        return handleSingle(endpointCall, ErrorResponseMapper(ImpressionPlanApi::class.java))
    }

    /**
     * Wraps the CreateCardRequest that the presenter builds from NoteCardParams.
     */
    class CreateCardParams(
        val request: CreateCardRequest
    ) : RequestValues
}
