/*
 * Creates a new HpNote card on the server. execute copies the parameters the caller set into
 * values, then sends their CreateCardRequest through handleSingle with an ErrorResponseMapper for
 * HpNoteApi.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class CreateHpNoteCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<CreateHpNoteCardUseCase.CreateHpNoteCardParams, HpNoteApi>(performanceTracker, api) {

    lateinit var values: CreateHpNoteCardParams

    fun execute(): Single<HpNoteApi> {
        // requestValues must be set before execute is called.
        values = requestValues
        return handleSingle(apiService.createHpNoteCard(values.request),
            ErrorResponseMapper<HpNoteApi>(HpNoteApi::class.java)
        )
    }

    class CreateHpNoteCardParams(val request: CreateCardRequest) : RequestValues

}
