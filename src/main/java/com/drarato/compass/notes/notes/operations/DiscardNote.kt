/*
 * Discards the note whose ID is in requestValues via apiService.discardNote. It returns a
 * Completable wrapped by handleCompletable, so timing starts on subscribe and stops on completion.
 * No body is mapped, so the CompassResponse type argument plays no part here.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

class DiscardNote (performanceTracker: PerformanceTracker,
                   api: ProviderHubAPI) : BaseUseCase<DiscardNote.DiscardNoteValues, CompassResponse>(performanceTracker, api) {

    private lateinit var values: DiscardNoteValues

    fun execute(): Completable {
        values = requestValues
        val discardNote = apiService.discardNote(values.noteID)
        return handleCompletable(discardNote)
    }
    class DiscardNoteValues (
        val noteID: Long
    ) : RequestValues
}
