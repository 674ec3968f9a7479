/*
 * Fetches one hospitalization note section group from ProviderHubAPI as a Single of
 * CompNotesSectionGroupResponse. buildObservable reads seven ids from the base class's
 * requestValues, which must be set first. It then renames the current performance trace and passes
 * the API call to handleSingle with an error mapper for the response class.
 */
package com.drarato.compass.ui.notes.task

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class HospitalizationSectionUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<HospitalizationSectionUseCase.RequestValues, CompNotesSectionGroupResponse>(performanceTracker, api) {

    class RequestValues(
        val documentViewTypeId: String,
        val sectionGroupId: String,
        val patientMasterId: String,
        val careId: String,
        val documentId: String,
        val modalityTypeId: String,
        val hospitalizationId: String
    ) : BaseUseCase.RequestValues

    fun buildObservable(): Single<CompNotesSectionGroupResponse> {
        val traceName =
            "/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<hospitalization-id>"
        // Only the document view type id goes into the trace name. For example, "12" gives
        // "/document/notesection/12/<section-group-id>/...", so the other ids stay as literal
        // placeholders.
        val updatedTraceType = java.lang.String.format(traceName, requestValues.documentViewTypeId)
        performanceTracker.renameTrace(updatedTraceType)
        val api = apiService.getHospitalizationSection(
            requestValues.documentViewTypeId,
            requestValues.sectionGroupId,
            requestValues.patientMasterId,
            requestValues.careId,
            requestValues.documentId,
            requestValues.modalityTypeId,
            requestValues.hospitalizationId
        )
        return handleSingle(api, BaseUseCase.ErrorResponseMapper(CompNotesSectionGroupResponse::class.java))

    }
}
