/*
 * Fetches the editable order properties for one patient and episode of care as an RxJava Single.
 * createObservable copies the base class's requestValues into a field, passes both IDs to
 * getEditableOrderProperties, and wraps the call with handleSingle and an ErrorResponseMapper
 * built for the same response type the Single emits.
 */
package com.drarato.compass.ui.patientdetails.requests

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.patientdetail.EditableOrderPropertiesResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class EditableOrderPropertiesFetcher(performanceTracker: PerformanceTracker,
                                     api: ProviderHubAPI)
    : BaseUseCase<EditableOrderPropertiesFetcher.EditableOrderPropertiesValues, EditableOrderPropertiesResponse>(performanceTracker, api) {

    private lateinit var values: EditableOrderPropertiesValues

    fun createObservable(): Single<EditableOrderPropertiesResponse> {
        values = requestValues
        return apiService.getEditableOrderProperties(
            values.patientMasterID,
            values.episodeOfCareID)
            .handleSingle(ErrorResponseMapper(EditableOrderPropertiesResponse::class.java))
    }

    /**
     * Both IDs are Strings and go to the API unchanged, patient first, then episode of care, so
     * swapping them would still compile.
     */
    class EditableOrderPropertiesValues(val patientMasterID: String,
                                        val episodeOfCareID: String) : RequestValues
}
