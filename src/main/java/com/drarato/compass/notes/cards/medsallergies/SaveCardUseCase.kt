/*
 * Saves a meds-allergies card's comment and choices under one note id and returns a Single of
 * MedsAllergiesSaveApi, passed through handleSingle with a mapper for that type.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SaveMedsAllergiesCardRequest
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

class SaveCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<SaveCardUseCase.SaveCardValues, MedsAllergiesSaveApi>(performanceTracker, api) {
    lateinit var values: SaveCardValues

    /**
     * Reads requestValues, which the presenter assigns in saveCardChanges only when something
     * changed and a note id is set.
     */
    fun execute(): Single<MedsAllergiesSaveApi> {
        values = requestValues
        return apiService.saveMedsAllergiesCard(values.noteID, values.request).handleSingle(
            ErrorResponseMapper(
                MedsAllergiesSaveApi::class.java
        ))
    }

    class SaveCardValues(val noteID: Long, val request: SaveMedsAllergiesCardRequest) : RequestValues
}
