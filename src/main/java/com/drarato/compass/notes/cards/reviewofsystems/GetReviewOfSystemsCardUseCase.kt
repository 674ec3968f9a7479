/*
 * Fetches an existing review-of-systems card for a note as a Single. execute copies requestValues
 * into values and passes the API call for values.noteId, with an ErrorResponseMapper for
 * ReviewOfSystemsApi, to the inherited handleSingle. The caller sets requestValues first, as
 * loadCard does.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class GetReviewOfSystemsCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<GetReviewOfSystemsCardUseCase.GetCardValues, ReviewOfSystemsApi>(performanceTracker, api) {

    lateinit var values: GetCardValues
    fun execute(): Single<ReviewOfSystemsApi> {
        values = requestValues
        return handleSingle(
            apiService.getReviewOfSystemsCard(values.noteId),
            ErrorResponseMapper(ReviewOfSystemsApi::class.java)
        )
    }

    class GetCardValues(val noteId: Long) : RequestValues
}
