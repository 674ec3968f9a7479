/*
 * Builds note presenters, wiring in the API endpoints, dialogs, trackers and scheduler helpers
 * that the presenters take as constructor arguments. The two factory methods take identical
 * parameters and pass identical arguments. They differ only in whether a NotePresenter or a
 * NoteEditPresenter is constructed. Both are returned as NotePresenter, so callers choose the
 * behaviour by which method they call.
 */
package com.drarato.compass.ui.note.presenter

import android.content.Context
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.note.dialog.PriorNoteDialogFragment
import com.drarato.compass.ui.notes.view.TcmNoteView
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.ContextStringProvider

object PresenterFactory {

    /**
     * Builds the original NotePresenter. It takes the same arguments, in the same order, as
     * createNoteEditPresenter, so the two must be changed together.
     */
    fun createNotesPresenter(
        context: Context,
        compNotesContract: TcmNoteView,
        pageName: String,
        isResume: Boolean,
        isRevise: Boolean,
        reason: String,
        episodeOfCare: EpisodeOfCareFHIRId,
        patientMasterId: String,
        noteType: Int,
        documentId: Long,
        modalityTypeId: Int
    ): NotePresenter {
        // Arguments are positional, so their order must match the NotePresenter constructor
        // exactly.
        return NotePresenter(
            context,
            ApiEndpoints.getNoteStructure(),
            ApiEndpoints.signDocumentNote(),
            ApiEndpoints.getNoteSection(),
            ApiEndpoints.getDocumentStructure(),
            ApiEndpoints.reviseNoteStructure(),
            PriorNoteDialogFragment(),
            NoteOperationsDialogModel(
                NoteOperationsDialogModel.PresenterType.PRESENTER_TYPE_REVISE_NOTE.value,
                documentId, "", true
            ),
            ApiEndpoints.getUserSettingLocations(),
            ApiEndpoints.saveNote(),
            ApiEndpoints.cancelNote(),
            ApiEndpoints.abandonDocument(),
            ApiEndpoints.validateTcmNote(),
            ApiEndpoints.validateMoreFrequentDialysis(),
            AnalyticsTracker.instance,
            isResume,
            isRevise,
            reason,
            episodeOfCare,
            patientMasterId,
            noteType,
            documentId,
            modalityTypeId,
            ContextStringProvider(context),
            compNotesContract,
            PageLoadTracker(pageName),
            SchedulerTransformers()
        )
    }

    /**
     * Returns a NoteEditPresenter typed as NotePresenter. The parameters mirror
     * createNotesPresenter, so callers can switch between them without other changes.
     */
    fun createNoteEditPresenter(
        context: Context,
        compNotesContract: TcmNoteView,
        pageName: String,
        isResume: Boolean,
        isRevise: Boolean,
        reason: String,
        episodeOfCare: EpisodeOfCareFHIRId,
        patientMasterId: String,
        noteType: Int,
        documentId: Long,
        modalityTypeId: Int
    ): NotePresenter {
        // A new PriorNoteDialogFragment is created for each presenter, so two presenters never
        // share one dialog.
        return NoteEditPresenter(
            context,
            ApiEndpoints.getNoteStructure(),
            ApiEndpoints.signDocumentNote(),
            ApiEndpoints.getNoteSection(),
            ApiEndpoints.getDocumentStructure(),
            ApiEndpoints.reviseNoteStructure(),
            PriorNoteDialogFragment(),
            NoteOperationsDialogModel(
                NoteOperationsDialogModel.PresenterType.PRESENTER_TYPE_REVISE_NOTE.value,
                documentId, "", true
            ),
            ApiEndpoints.getUserSettingLocations(),
            ApiEndpoints.saveNote(),
            ApiEndpoints.cancelNote(),
            ApiEndpoints.abandonDocument(),
            ApiEndpoints.validateTcmNote(),
            ApiEndpoints.validateMoreFrequentDialysis(),
            AnalyticsTracker.instance,
            isResume,
            isRevise,
            reason,
            episodeOfCare,
            patientMasterId,
            noteType,
            documentId,
            modalityTypeId,
            ContextStringProvider(context),
            compNotesContract,
            PageLoadTracker(pageName),
            SchedulerTransformers()
        )
    }
}
