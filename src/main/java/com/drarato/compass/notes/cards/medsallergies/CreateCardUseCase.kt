/*
 * Sends a create request for a meds-allergies note card and returns the response as a Single,
 * passed through handleSingle with an ErrorResponseMapper built for MedsAllergiesApi.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

class CreateCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<CreateCardUseCase.CreateCardValues, MedsAllergiesApi>(
    performanceTracker,
    api
) {
    lateinit var values: CreateCardValues

    /**
     * requestValues must be assigned before this runs; the presenter sets it in setupCard, and a
     * retry reuses the same values.
     */
    fun execute(): Single<MedsAllergiesApi> {
        values = requestValues
        return apiService.createMedsAllergiesCard(values.request).handleSingle(ErrorResponseMapper(MedsAllergiesApi::class.java))
    }

    class CreateCardValues(val request: CreateCardRequest) : RequestValues
}
