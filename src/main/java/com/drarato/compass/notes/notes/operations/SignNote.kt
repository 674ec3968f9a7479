/*
 * Signs the note given by noteID with the SignNoteRequest payload through apiService.signNote. The
 * call carries no result value, so it is wrapped by handleCompletable, which starts the tracker on
 * subscribe and stops it on completion. requestValues must be set before execute is called.
 */
package com.drarato.compass.notes.notes.operations

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SignNoteRequest
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

class SignNote ( performanceTracker: PerformanceTracker,
                 api: ProviderHubAPI): BaseUseCase<SignNote.SignNoteValues, CompassResponse>(performanceTracker, api) {

    private lateinit var values: SignNoteValues

    fun execute(): Completable {
        values = requestValues
        return handleCompletable(apiService.signNote(values.noteID,values.request))
    }
    class SignNoteValues (
        val noteID: Long,
        val request: SignNoteRequest
    ) : RequestValues
}
