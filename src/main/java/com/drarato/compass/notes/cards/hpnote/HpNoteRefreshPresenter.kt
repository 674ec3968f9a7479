/*
 * Runs the refresh request for one note card: execute copies the base class's request values into
 * values, calls refreshHpNoteCard with their noteId, and returns that Single after handleSingle
 * wraps it with an error mapper typed to HpNoteApi.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class HpNoteRefreshPresenter(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<HpNoteRefreshPresenter.RefreshValues, HpNoteApi>(performanceTracker, api) {

    lateinit var values: RefreshValues

    fun execute(): Single<HpNoteApi> {
        values = requestValues
        val single = api.refreshHpNoteCard(values.noteId)
        return handleSingle(single, BaseUseCase.ErrorResponseMapper(HpNoteApi::class.java))
    }

    class RefreshValues(val noteId: Long) : BaseUseCase.RequestValues
}
