/*
 * Fetches anemia details for one patient and episode of care by reading the parameters set on the
 * use case, calling the API and passing the result through handleSingle with an error mapper for
 * AnemiaDetailsResponse.
 */
package com.drarato.compass.ui.anemia

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.AnemiaDetailsResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class AnemiaDetailsUseCase constructor(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<AnemiaDetailsUseCase.AnemiaParams, AnemiaDetailsResponse>(performanceTracker, api) {

    private lateinit var values: AnemiaParams

    fun loadAnemiaDetails(): Single<AnemiaDetailsResponse> {
        // requestValues must already hold an AnemiaParams before this is called, because the
        // lateinit field is assigned only here.
        values = requestValues
        val anemiaDetails = api.getAnemiaDetails(values.patientMasterID, values.episodeOfCareID)
        return handleSingle(
            anemiaDetails,
            ErrorResponseMapper(AnemiaDetailsResponse::class.java)
        )
    }

    /**
     * Both IDs are passed to the API unchanged and in this order: patient first, then episode of
     * care.
     */
    class AnemiaParams constructor(val patientMasterID: String, val episodeOfCareID: String) : RequestValues
}
