/*
 * Requests a refreshed chief complaint note section from ProviderHubAPI, returned as an Observable
 * of RefreshChiefComplaintResponse. buildObservable takes its seven values from requestValues,
 * which must be set beforehand. It renames the performance trace, then calls refreshChiefComplaint
 * with the values in declaration order.
 */
package com.drarato.compass.ui.notes.task

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.notes.RefreshChiefComplaintResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

class RefreshChiefComplaintUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<RefreshChiefComplaintUseCase.RequestValues, RefreshChiefComplaintResponse>(performanceTracker, api) {

    class RequestValues(
        val documentViewTypeID: String,
        val sectionGroupID: String,
        val patientMasterID: String,
        val episodeOfCareID: String,
        val documentID: String,
        val modalityTypeId: String,
        val visitDate: String
    ) : BaseUseCase.RequestValues

    fun buildObservable(): Observable<RefreshChiefComplaintResponse> {
        val traceName =
            "/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>/<visit-date>"
        // The view type id and the section group id fill the two %s slots. For example, "3" and
        // "9" give "/document/refreshednotesection/3/9/<patient-id>/...", which leaves patient,
        // care, document, modality and visit date as placeholders.
        val updatedTraceType = java.lang.String.format(traceName, requestValues.documentViewTypeID, requestValues.sectionGroupID)
        performanceTracker.renameTrace(updatedTraceType)
        val api =
            apiService.refreshChiefComplaint(requestValues.documentViewTypeID, requestValues.sectionGroupID, requestValues.patientMasterID, requestValues.episodeOfCareID, requestValues.documentID, requestValues.modalityTypeId, requestValues.visitDate)
        // Unlike the other note use cases, this one uses handleObservable, to match its Observable return
        // type.
        return handleObservable(api, BaseUseCase.ErrorResponseMapper(RefreshChiefComplaintResponse::class.java))
    }
}
