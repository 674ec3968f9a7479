/*
 * Wraps the create-card API call in a Single. execute copies requestValues into values and passes
 * the call for values.request, with an ErrorResponseMapper for ReviewOfSystemsApi, to the
 * handleSingle it inherits. The caller sets requestValues first, as the presenter does in
 * createCard.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class CreateReviewOfSystemsCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<CreateReviewOfSystemsCardUseCase.CreateCardValues, ReviewOfSystemsApi>(performanceTracker, api) {

    lateinit var values: CreateCardValues
    fun execute(): Single<ReviewOfSystemsApi> {
        values = requestValues
        return handleSingle(
            apiService.createReviewOfSystemsCard(values.request),
            ErrorResponseMapper(ReviewOfSystemsApi::class.java)
        )
    }

    /**
     * Holds the built CreateCardRequest for one execute call.
     */
    class CreateCardValues(val request: CreateCardRequest) : RequestValues
}
