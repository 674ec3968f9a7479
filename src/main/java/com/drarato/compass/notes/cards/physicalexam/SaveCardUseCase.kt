/*
 * Sends a physical exam card save for a note id through handleSingle, mapping errors with
 * PhysicalExamSaveApi. requestValues must hold a SaveCardParams before execute; the presenter sets
 * it in saveCard and reuses it when it retries a failed save.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SavePhysicalExamCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class SaveCardUseCase(performanceTracker:  PerformanceTracker, api: ProviderHubAPI):
    BaseUseCase<SaveCardUseCase.SaveCardParams, PhysicalExamSaveApi>(performanceTracker, api) {
    lateinit var  values: SaveCardParams
    fun execute(): Single<PhysicalExamSaveApi> {
        values = requestValues
        return handleSingle(apiService.savePhysicalExamCard(values.noteID, values.request), ErrorResponseMapper(
            PhysicalExamSaveApi::class.java))
    }
    class SaveCardParams(val noteID: Long, val request: SavePhysicalExamCardRequest) : RequestValues
}
