/*
 * Fetches an existing HpNote card by note id. execute copies the parameters the caller set into
 * values and passes their noteId to getHpNoteCard through handleSingle with an HpNoteApi error
 * mapper.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ResumeHpNoteCardUseCase(
    performanceTracker: PerformanceTracker,
    api: ProviderHubAPI
) : BaseUseCase<ResumeHpNoteCardUseCase.ResumeHpNoteCardParams, HpNoteApi>(performanceTracker, api) {

    lateinit var values: ResumeHpNoteCardParams

    fun execute(): Single<HpNoteApi> {
        values = requestValues
        return handleSingle(apiService.getHpNoteCard(values.noteId),
            ErrorResponseMapper<HpNoteApi>(HpNoteApi::class.java)
        )
    }

    class ResumeHpNoteCardParams(val noteId: Long) : RequestValues

}
