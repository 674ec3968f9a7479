/*
 * Wraps the network call that creates a patient histories card. The caller assigns requestValues
 * first; execute then sends its CreateCardRequest through the inherited handleSingle, with an
 * error mapper for PatientHistoriesApi.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase

import io.reactivex.rxjava3.core.Single

class CreatePatientHistoriesCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<CreatePatientHistoriesCardUseCase.CreateCardValues, PatientHistoriesApi>(performanceTracker, api) {

    lateinit var values: CreateCardValues

    fun execute(): Single<PatientHistoriesApi> {
        // Because values is lateinit, reading it before the first execute throws; after that it
        // holds the last request sent.
        values = requestValues
        return handleSingle(
            apiService.createPatientHistoriesCard(values.request),
            ErrorResponseMapper(
                PatientHistoriesApi::class.java
            )
        )
    }

    class CreateCardValues(val request: CreateCardRequest) : RequestValues
}
