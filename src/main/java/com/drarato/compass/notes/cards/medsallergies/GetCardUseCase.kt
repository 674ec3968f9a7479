/*
 * Fetches an existing meds-allergies card by note id as a Single of MedsAllergiesApi, passed
 * through handleSingle with a mapper for that type.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

class GetCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<GetCardUseCase.GetCardValues, MedsAllergiesApi>(
    performanceTracker,
    api
) {
    lateinit var values: GetCardValues

    /**
     * Callers set requestValues first, as resumeCardById does before calling resumeCard.
     */
    fun execute(): Single<MedsAllergiesApi> {
        values = requestValues
        return apiService.getMedsAllergiesCard(values.noteId).handleSingle(ErrorResponseMapper(MedsAllergiesApi::class.java))
    }

    class GetCardValues(val noteId: Long) : RequestValues
}
