/*
 * Keeps the diagnoses of a note section in an AddedDiagnosesStore and writes them back through the
 * prescription presenter after each edit. On creation it loads the stored JSON from the
 * container's child and hands the store to the presenter as note details. removeDiagnosis and
 * updateComment first change the store. Then commitNotes serializes the store, reloads it from
 * that JSON and saves the section.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.ui.note.dialog.NoteSummaryFragment.NoteAction
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem
import com.drarato.compass.ui.prescription.PrescriptionPresenter

class DiagnosisNotesPresenter(
    private val prescriptionPresenter: PrescriptionPresenter?,
    private val dynamicContainerParameters: DynamicContainerParameters,
    private val diagnosesCodesManager: AddedDiagnosesStore
) {

    init {
        // Without a child value the store keeps whatever contents it already has.
        val json = dynamicContainerParameters.child?.value
        if (json != null) {
            diagnosesCodesManager.loadFromJson(json)
        }

        (prescriptionPresenter as NotePresenter?)?.setNoteDetails(diagnosesCodesManager)
    }

    private fun saveNote(containerParams: DynamicContainerParameters) {
        val json = diagnosesCodesManager.toJson()
        containerParams.child?.let { child ->
            val params = arrayOf(
                child.sectionID,
                json,
                child.documentDetailID,
                child.modelRowID
            )
            // The section is only updated when every identifier and the JSON are present
            if (params.all { it != null }) {
                // All four values are non-null at this point, so filterNotNull keeps their order,
                // and indices 0 to 3 map to sectionID, json, documentDetailID and modelRowID.
                val values = params.filterNotNull()
                prescriptionPresenter?.updateSection(
                    values[0] as Int,
                    values[1] as String,
                    values[2] as Int,
                    values[3] as String
                )
            }
        }
        (prescriptionPresenter as NotePresenter).openNoteSection(NoteAction.SaveNote, true, false)
    }

    private fun commitNotes() {
        val json = diagnosesCodesManager.toJson()
        diagnosesCodesManager.loadFromJson(json)
        saveNote(dynamicContainerParameters)
    }

    fun getDiagnosesCodesManager(): AddedDiagnosesStore = diagnosesCodesManager

    fun getAddedDiagnoses(): List<AddedDiagnosisItem> = diagnosesCodesManager.getDiagnoses()

    fun getPresenter(): PrescriptionPresenter? = prescriptionPresenter

    fun removeDiagnosis(addedDiagnosisItem: AddedDiagnosisItem) {
        diagnosesCodesManager.removeDiagnosis(addedDiagnosisItem)
        commitNotes()
        prescriptionPresenter?.refreshView()
    }

    fun updateComment(position: Int, comment: String) {
        // If no item comes back for the position, the comment is not set, but the store is still
        // committed.
        diagnosesCodesManager.getDiagnosisAt(position)?.comment = comment
        commitNotes()
    }
}
