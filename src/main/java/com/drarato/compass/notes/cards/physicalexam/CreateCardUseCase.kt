/*
 * Sends the create request for a physical exam card through handleSingle, paired with an
 * ErrorResponseMapper for PhysicalExamApi. The caller must set requestValues to a CreateCardParams
 * before execute, which copies it into values.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class CreateCardUseCase(performanceTracker:  PerformanceTracker, api: ProviderHubAPI):
    BaseUseCase<CreateCardUseCase.CreateCardParams, PhysicalExamApi>(performanceTracker, api) {
    lateinit var  values: CreateCardParams
    fun execute(): Single<PhysicalExamApi> {
        values = requestValues
        return handleSingle(apiService.createPhysicalExamCard(values.request), ErrorResponseMapper(PhysicalExamApi::class.java))
    }
    class CreateCardParams(val request: CreateCardRequest) : RequestValues
}
