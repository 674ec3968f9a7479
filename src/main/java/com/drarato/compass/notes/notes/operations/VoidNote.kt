/*
 * Voids a note by sending noteID and a ReviseVoidNoteRequest, the same request type ReviseNote
 * uses, to apiService.voidNote, and emits a VoidNoteResponse. It goes through handleSingle like
 * the other single-result operations, so its tracking and response mapping match theirs.
 * requestValues must be assigned before execute.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.ReviseVoidNoteRequest
import com.drarato.compass.network.response.notes.VoidNoteResponse
import com.drarato.compass.notes.notes.CreateNoteApi
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class VoidNote (performanceTracker: PerformanceTracker,
                  api: ProviderHubAPI) : BaseUseCase<VoidNote.VoidNoteValues, VoidNoteResponse>(performanceTracker, api) {

    lateinit var values: VoidNoteValues

    fun execute(): Single<VoidNoteResponse> {
        values = requestValues
        val voidNote  = apiService.voidNote(values.noteID, values.request)

        return handleSingle(voidNote , ErrorResponseMapper(CreateNoteApi::class.java))
    }

    class VoidNoteValues(
        val noteID: Long,
        val request: ReviseVoidNoteRequest
    ) : RequestValues
}
