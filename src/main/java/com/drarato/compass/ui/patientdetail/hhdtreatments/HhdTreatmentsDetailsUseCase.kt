/*
 * Fetches the HHD treatments details for one patient. execute copies the parameters from
 * requestValues, asks apiService for that patient's treatments, and passes the Single through
 * handleSingle with an error mapper built for the same response class. requestValues must be set
 * before execute runs, as the presenter's loadForPatient does.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.HhdTreatmentsDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single
import retrofit2.Response

class HhdTreatmentsDetailsUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) :
    BaseUseCase<HhdTreatmentsDetailsUseCase.Params, HhdTreatmentsDetailsResponse>(
        performanceTracker,
        api
    ) {
    /**
     * Holds the parameters copied at each execute call and is only read inside execute.
     */
    private lateinit var values: Params

    fun execute(): Single<HhdTreatmentsDetailsResponse> {
        values = requestValues
        val treatmentTables: Single<Response<HhdTreatmentsDetailsResponse>> =
            apiService.getHhdTreatmentsDetails(values.patientMasterID)
        // The base class handles the Retrofit response, and the mapper targets the same class as
        // the success body.
        return handleSingle(
            treatmentTables,
            ErrorResponseMapper(HhdTreatmentsDetailsResponse::class.java)
        )
    }

    /**
     * Request Parameter for [HhdTreatmentsDetailsUseCase] to fetch data from API
     */
    class Params
    /**
     *
     * @param patientMasterID unique id of the patient
     */
        (val patientMasterID: String) :
        RequestValues
}
