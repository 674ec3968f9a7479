/*
 * Builds the network call that saves a note's Patient Histories card: the caller supplies a note
 * ID and request through SaveValues, then saveCard turns them into a Single of
 * PatientHistoriesSaveApi.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SavePatientHistoriesCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Saves the Patient Histories card of a note.
 */
class SavePatientHistoriesCard(
        performanceTracker: PerformanceTracker,
        api: ProviderHubAPI) :
        BaseUseCase<SavePatientHistoriesCard.SaveValues, PatientHistoriesSaveApi>(performanceTracker, api) {

    /**
     * Set on each saveCard call from requestValues.
     */
    lateinit var values: SaveValues

    /**
     * Pairs the note being saved with the request body sent for it.
     */
    class SaveValues(
            val noteID: Long,
            val request: SavePatientHistoriesCardRequest) : RequestValues

    fun saveCard(): Single<PatientHistoriesSaveApi> {
        // requestValues must be supplied before this call, since the note ID and body are read
        // from it.
        values = requestValues
        return handleSingle(
                apiService.savePatientHistoriesCard(values.noteID, values.request),
                ErrorResponseMapper(PatientHistoriesSaveApi::class.java))
    }
}
