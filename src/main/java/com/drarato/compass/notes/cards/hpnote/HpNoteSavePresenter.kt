/*
 * Saves a HpNote card: execute reads the request values set on the base class, sends the noteId
 * and the SaveHpNoteCardRequest body through saveHpNoteCard, and hands the Single to handleSingle
 * with an error mapper for HpNoteSaveApi.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SaveHpNoteCardRequest
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class HpNoteSavePresenter(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<HpNoteSavePresenter.SaveValues, HpNoteSaveApi>(performanceTracker, api) {

    lateinit var values: SaveValues

    fun execute(): Single<HpNoteSaveApi> {
        // requestValues must already be assigned before execute is called, since values is filled
        // from it here.
        values = requestValues
        val single = api.saveHpNoteCard(values.noteId, values.request)
        return handleSingle(single, BaseUseCase.ErrorResponseMapper(HpNoteSaveApi::class.java))
    }

    class SaveValues(val noteId: Long, val request: SaveHpNoteCardRequest) : BaseUseCase.RequestValues

}
