/*
 * Sends a new note through apiService.createNote and emits the result as a CreateNoteApi. A failed
 * response is parsed from its error body into the same type, so subscribers get one type either
 * way. requestValues must be assigned before execute runs, or reading the lateinit property
 * throws.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.CreateNoteRequest
import com.drarato.compass.notes.notes.CreateNoteApi
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

open class CreateNote (performanceTracker: PerformanceTracker,
                  api: ProviderHubAPI) : BaseUseCase<CreateNote.CreateNoteValues, CreateNoteApi>(performanceTracker, api) {

    private lateinit var values: CreateNoteValues

    fun execute(): Single<CreateNoteApi> {
        values = requestValues
        val createNote = apiService.createNote(values.request)

        return handleSingle(createNote , ErrorResponseMapper(CreateNoteApi::class.java))
    }

    class CreateNoteValues(
        val request: CreateNoteRequest
    ) : RequestValues
}
