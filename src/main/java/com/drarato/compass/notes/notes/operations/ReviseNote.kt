/*
 * Submits a ReviseVoidNoteRequest for the existing note given by noteID through
 * apiService.reviseNote. It emits the outcome as a CreateNoteApi, whether that comes from the
 * success body or the parsed error body. The caller must set requestValues to a ReviseNoteValues
 * first, because execute copies it into values and reads both fields.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.ReviseVoidNoteRequest
import com.drarato.compass.notes.notes.CreateNoteApi
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class ReviseNote (performanceTracker: PerformanceTracker,
                api: ProviderHubAPI) : BaseUseCase<ReviseNote.ReviseNoteValues, CreateNoteApi>(performanceTracker, api) {

    lateinit var values: ReviseNoteValues

    fun execute(): Single<CreateNoteApi> {
        values = requestValues
            val reviseNote = apiService.reviseNote(values.noteID , values.request)

        return handleSingle(reviseNote , ErrorResponseMapper(CreateNoteApi::class.java))
    }

    class ReviseNoteValues(

        val noteID: Long,
        val request: ReviseVoidNoteRequest
    ) : RequestValues
}
