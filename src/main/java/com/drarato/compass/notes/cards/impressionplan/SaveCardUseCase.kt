/*
 * Sends a SaveImpressionPlanCardRequest for one note and returns a Single<ImpressionPlanSaveApi>,
 * whose returnObject the presenter checks for true. execute reads SaveCardParams from
 * requestValues, so they must be set before each call. The note id and the request are passed
 * together to saveImpressionPlanCard.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SaveImpressionPlanCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class SaveCardUseCase(performanceTracker: PerformanceTracker,
                      api: ProviderHubAPI) :
    BaseUseCase<SaveCardUseCase.SaveCardParams, ImpressionPlanSaveApi>(performanceTracker, api) {

    lateinit var values: SaveCardParams

    fun execute(): Single<ImpressionPlanSaveApi> {
        values = requestValues

        val endpointCall = apiService.saveImpressionPlanCard(values.noteId, values.request)
        return handleSingle(endpointCall, ErrorResponseMapper(ImpressionPlanSaveApi::class.java))
    }

    class SaveCardParams(
        val noteId: Long,
        val request: SaveImpressionPlanCardRequest
    ) : RequestValues
}
