/*
 * Saves a review-of-systems card as a Single of ReviewOfSystemsSaveApi. execute copies
 * requestValues into values and sends values.request for values.noteID through the inherited
 * handleSingle, with an ErrorResponseMapper for the save response type. The caller sets
 * requestValues first, as saveReviewOfSystems does, and a retry reuses them.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SaveReviewOfSystemsCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class SaveReviewOfSystemsCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<SaveReviewOfSystemsCardUseCase.SaveCardValues, ReviewOfSystemsSaveApi>(performanceTracker, api) {

    lateinit var values: SaveCardValues
    fun execute(): Single<ReviewOfSystemsSaveApi> {
        values = requestValues
        return handleSingle(
            apiService.saveReviewOfSystemsCard(values.noteID, values.request),
            ErrorResponseMapper(ReviewOfSystemsSaveApi::class.java)
        )
    }

    /**
     * Pairs the target note's id with the built save request body.
     */
    class SaveCardValues(val noteID: Long, val request: SaveReviewOfSystemsCardRequest) : RequestValues
}
