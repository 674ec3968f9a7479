/*
 * Turns a patient's note button data from PatientNotesStatusResponse into UI decisions and text.
 * Two predicates test the action codes on the buttons, and four methods choose localized strings
 * for creating or resuming a note. The create methods first pick a branch by modality through
 * FeatureFlagHelper. They then look in the quick button list for a matching document view type id
 * to choose between that modality's note and the AKI note, and fall back to an empty string. The
 * resume methods switch directly on an id.
 */
package com.drarato.compass.ui.patientdetails

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse

class PatientNoteButtonHelper {

    fun hasNoActionOne(noteButtonReturnObject: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>) : Boolean {
        // all is true for an empty list, so a patient with no buttons counts as every action being
        // 1.
        return noteButtonReturnObject.all { it.action == 1 }
    }

    fun hasTcmActionTwo(noteButtonReturnObject: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>) : Boolean {
        // True only when at least one button has document view type 102 together with action 2; an
        // empty list gives false.
        return noteButtonReturnObject.any { it.documentViewTypeId == 102 && it.action == 2 }
    }

    // Document view type ids: 37 compliance note, 84 PD note, 83 HHD note
    fun getCreateNoteContentDescription(modalityTypeId: Int?, context: Context, quickButtonNoteList: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>): String {
        // The branches are tried in order, so the first modality check that passes wins. Unlike
        // getCreateNoteLabel, home hemodialysis always gets the HHD description, with no check for
        // type 83.
        return when {
            // E.g. in-centre hemodialysis with a quick button of type 37 gives the compliance
            // description; without one it gives the AKI description.
            FeatureFlagHelper.isInCentreHemodialysis(modalityTypeId) -> if(quickButtonNoteList.any { it.documentViewTypeId == 37 }) context.getString(R.string.create_comp_note_btn_content_description) else context.getString(R.string.create_aki_note_btn_content_description)
            FeatureFlagHelper.isPeritonealDialysis(modalityTypeId) -> if(quickButtonNoteList.any { it.documentViewTypeId == 84 }) context.getString(R.string.create_pd_note_btn_content_description) else context.getString(R.string.create_aki_note_btn_content_description)
            FeatureFlagHelper.isHomeHemodialysis(modalityTypeId) -> context.getString(R.string.create_hhd_note_btn_content_description)
            else -> ""
        }
    }

    fun getCreateNoteLabel(modalityTypeId: Int?, context: Context, quickButtonNoteList: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>): String {
        return when {
            FeatureFlagHelper.isInCentreHemodialysis(modalityTypeId) -> if(quickButtonNoteList.any { it.documentViewTypeId == 37 }) context.getString(R.string.create_comp_note) else context.getString(R.string.create_aki_note)
            FeatureFlagHelper.isPeritonealDialysis(modalityTypeId) -> if(quickButtonNoteList.any { it.documentViewTypeId == 84 }) context.getString(R.string.create_pd_note) else context.getString(R.string.create_aki_note)
            // Home hemodialysis falls back to the AKI label when no quick button has type 83,
            // which differs from the content description above.
            FeatureFlagHelper.isHomeHemodialysis(modalityTypeId) -> if(quickButtonNoteList.any { it.documentViewTypeId == 83 }) context.getString(R.string.create_hhd_note) else context.getString(R.string.create_aki_note)
            else -> ""
        }
    }

    /**
     * The ids switched on include the document view type ids 37, 84 and 83 listed above; any other
     * id, or null, gives an empty string.
     */
    fun getResumeNoteTitle(modalityTypeId: Int?, context: Context): String{
        return when (modalityTypeId) {
            37 -> context.getString(R.string.resume_comp_note)
            102 -> context.getString(R.string.resume_tcm_note)
            112 -> context.getString(R.string.resume_hp_note)
            84 -> context.getString(R.string.resume_pd_note)
            40 -> context.getString(R.string.resume_basic_note)
            83 -> context.getString(R.string.resume_hhd_note)
            110 -> context.getString(R.string.resume_aki_note)
            else -> ""
        }
    }

    /**
     * Returns the same string resource as getResumeNoteTitle for every id, so the title and the
     * label always read alike.
     */
    fun getResumeNoteLabel(modalityTypeId: Int?, context: Context): String{
        return when (modalityTypeId) {
            37 -> context.getString(R.string.resume_comp_note)
            102 -> context.getString(R.string.resume_tcm_note)
            112 -> context.getString(R.string.resume_hp_note)
            84 -> context.getString(R.string.resume_pd_note)
            40 -> context.getString(R.string.resume_basic_note)
            83 -> context.getString(R.string.resume_hhd_note)
            110 -> context.getString(R.string.resume_aki_note)
            else -> ""
        }
    }
}
