/*
 * Fetches an existing physical exam card by note id through handleSingle with a PhysicalExamApi
 * error mapper. requestValues must hold a ResumeCardParams before execute, and the presenter
 * reuses it when retrying a failed resume.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ResumeCardUseCase(performanceTracker:  PerformanceTracker, api: ProviderHubAPI):
    BaseUseCase<ResumeCardUseCase.ResumeCardParams, PhysicalExamApi>(performanceTracker, api) {
    lateinit var  values: ResumeCardParams
    fun execute(): Single<PhysicalExamApi> {
        values = requestValues
        return handleSingle(apiService.getPhysicalExamCard(values.noteId), ErrorResponseMapper(PhysicalExamApi::class.java))
    }
    class ResumeCardParams(val noteId: Long) : RequestValues
}
