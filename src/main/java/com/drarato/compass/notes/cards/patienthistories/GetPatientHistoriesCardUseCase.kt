/*
 * Wraps the network call that fetches an existing patient histories card by note id. The caller
 * assigns requestValues first; execute then passes the fetch through the inherited handleSingle,
 * with an error mapper for PatientHistoriesApi.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

class GetPatientHistoriesCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<GetPatientHistoriesCardUseCase.GetCardValues, PatientHistoriesApi>(performanceTracker, api) {

    lateinit var values: GetCardValues

    fun execute(): Single<PatientHistoriesApi> {
        values = requestValues
        return handleSingle(
            apiService.getPatientHistoriesCard(values.noteId),
            ErrorResponseMapper(
                PatientHistoriesApi::class.java
            )
        )
    }

    class GetCardValues(val noteId: Long) : RequestValues
}
