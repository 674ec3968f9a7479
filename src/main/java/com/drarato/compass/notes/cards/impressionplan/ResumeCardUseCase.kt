/*
 * Fetches the saved impression plan card for a note id and returns it as a
 * Single<ImpressionPlanApi>. The presenter sets requestValues to a ResumeCardParams before execute
 * copies them into values, so a retry reuses the same note id.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ResumeCardUseCase(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<ResumeCardUseCase.ResumeCardParams, ImpressionPlanApi>(performanceTracker, api) {

    lateinit var values: ResumeCardParams

    fun execute(): Single<ImpressionPlanApi> {
        values = requestValues

        val endpointCall = apiService.getImpressionPlanCard(values.noteId)
        return handleSingle(endpointCall, ErrorResponseMapper(ImpressionPlanApi::class.java))
    }

    class ResumeCardParams(
        val noteId: Long
    ) : RequestValues
}
