/*
 * Fetches one note by ID with apiService.getNote and emits it as a CreateNoteApi. An unsuccessful
 * response is also parsed from its error body into CreateNoteApi. The public values field is only
 * set once execute has run; reading it earlier throws.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.notes.notes.CreateNoteApi
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class GetNote (performanceTracker: PerformanceTracker,
                api: ProviderHubAPI) : BaseUseCase<GetNote.GetNoteValues, CreateNoteApi>(performanceTracker, api) {

    lateinit var values: GetNoteValues

    fun execute(): Single<CreateNoteApi> {
        values = requestValues
        val getNote = apiService.getNote(values.noteID)

        return handleSingle(getNote , ErrorResponseMapper(CreateNoteApi::class.java))
    }

    class GetNoteValues(

        val noteID: Long
    ) : RequestValues
}
