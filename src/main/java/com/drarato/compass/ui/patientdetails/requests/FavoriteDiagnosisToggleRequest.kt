/*
 * Adds or removes favorite diagnoses for one provider. buildObservable copies the request values
 * and sends the provider master ID and the list of AddOrRemoveFavoriteDiagnosisRequest items to
 * addOrRemoveFavoriteDiagnosis. It then returns the Single passed through handleSingle with an
 * error mapper for AddOrRemoveFavoriteDiagnosisResponse.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.AddOrRemoveFavoriteDiagnosisRequest
import com.drarato.compass.network.response.patientdetail.AddOrRemoveFavoriteDiagnosisResponse
import com.drarato.compass.ui.BaseUseCase
import com.drarato.compass.ui.BaseUseCase.ErrorResponseMapper
import io.reactivex.rxjava3.core.Single

class FavoriteDiagnosisToggleRequest constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<FavoriteDiagnosisToggleRequest.FavoriteDiagnosisToggleValues, AddOrRemoveFavoriteDiagnosisResponse>(performanceTracker, api) {

    private lateinit var values: FavoriteDiagnosisToggleValues

    fun buildObservable(): Single<AddOrRemoveFavoriteDiagnosisResponse> {
        this.values = this.requestValues

        val observable = api.addOrRemoveFavoriteDiagnosis(values.providerMasterId, values.favoriteDiagnosesRequest)
        return handleSingle(observable, ErrorResponseMapper(AddOrRemoveFavoriteDiagnosisResponse::class.java))
    }

    /**
     * Both properties are var, so changing them after the values are set alters what the next
     * buildObservable call sends. The list goes to the API as it is, whether empty or not.
     */
    class FavoriteDiagnosisToggleValues(var providerMasterId: Long, var favoriteDiagnosesRequest: List<AddOrRemoveFavoriteDiagnosisRequest>) : BaseUseCase.RequestValues
}
