/*
 * Builds the network call that refreshes a note's Patient Histories card: the caller supplies a
 * note ID and request through RefreshValues, then refreshCard turns them into a Single of
 * PatientHistoriesApi.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.RefreshPatientHistoriesCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Requests a refresh of the Patient Histories card for a note.
 */
class RefreshPatientHistoriesCard(
        performanceTracker: PerformanceTracker,
        api: ProviderHubAPI) :
        BaseUseCase<RefreshPatientHistoriesCard.RefreshValues, PatientHistoriesApi>(performanceTracker, api) {

    /**
     * Set on each refreshCard call from requestValues.
     */
    lateinit var values: RefreshValues

    /**
     * Pairs the note to refresh with the request body sent for it.
     */
    class RefreshValues(
            val noteID: Long,
            val request: RefreshPatientHistoriesCardRequest) : RequestValues

    fun refreshCard(): Single<PatientHistoriesApi> {
        // requestValues must be supplied before this call, since the note ID and body are read
        // from it.
        values = requestValues
        // Hands the API call and an ErrorResponseMapper for PatientHistoriesApi to handleSingle.
        return handleSingle(
                apiService.refreshPatientHistoriesCard(values.noteID, values.request),
                ErrorResponseMapper(PatientHistoriesApi::class.java))
    }
}
