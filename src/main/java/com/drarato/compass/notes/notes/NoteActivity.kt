/*
 * Hosts the note-writing screen in a single fragment. The launcher packs patient, dialysis
 * schedule, note and episode-of-care data into intent extras, and onCreate reads them back to
 * build a NoteFragment, which it adds to the back stack. The activity keeps that fragment so it
 * can forward reconnects, error messages and back presses to it. A back press goes to the fragment
 * first when it implements OnBackPressListener, and falls through to the default handling only
 * when the fragment does not consume it.
 */
package com.drarato.compass.notes.notes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.BaseToolbarActivity
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment

class NoteActivity : BaseToolbarActivity() {

    /**
     * Set in onCreate and stays null if the activity has no intent; the methods that forward to it
     * then do nothing.
     */
    private var noteFragment: BaseFragment? = null

    override fun onConnected(showPeekBar: Boolean) {
        super.onConnected(showPeekBar)
        // Passes the reconnection on to the fragment through its onTimeout hook.
        noteFragment?.onTimeout()
    }

    /**
     * Implemented by the hosted fragment so it can handle back presses before the activity does.
     */
    interface OnBackPressListener {
        // Returns true when the back press was consumed
        fun onBackPress() : Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        supportActionBar?.hide()
        intent?.let {
            // Missing extras fall back to defaults: note 0, resume id -1, modality type -1, and
            // false for both flags.
            val selectedNote = it.getIntExtra("selected_note", 0)
            val isResume = it.getBooleanExtra("is_resume", false)
            val isRevised = it.getBooleanExtra("is_revised", false)
            // The keys read here must match those written in buildIntent, and the argument order
            // must match newInstance's parameters.
            noteFragment = NoteFragment.Factory.newInstance(it.getParcelableExtra("patient_object"),
                    it.getParcelableExtra("dialysis_info"),
                    it.getStringExtra("patient_master_id"),
                    selectedNote,
                    it.getLongExtra("resume_note_id", -1),
                    isResume,
                    isRevised,
                    it.getStringExtra("reason"),
                    it.getParcelableExtra("episode_of_care"),
                    it.getIntExtra("modality_type_id", -1),
                    it.getStringExtra("note_version")
            )
            // The cast assumes newInstance returns a NoteFragment and throws otherwise.
            addFragmentWithBackStack(noteFragment as NoteFragment, NoteSummaryFragment.TAG, false)
        }
    }

    override fun isUnauthorizedHandlingEnabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        val fragment = noteFragment
        if (fragment is OnBackPressListener) {
            // Returning early when the fragment consumes the press keeps the default back handling
            // from running.
            if (fragment.onBackPress())
                return
        }
        super.onBackPressed()
    }

    fun showErrorMessage(error: String?) {
        noteFragment?.showErrorMessage(error)
    }

    companion object Launcher {

        @JvmStatic
        fun launch(
            activity: Activity,
            patient: ListItem,
            returnObject: DialysisScheduleReturnObject?,
            selectedNote: Int,
            patientMasterId: String,
            resumeNoteId: Long,
            isResume: Boolean,
            isRevised: Boolean,
            reason: String,
            episodeOfCare: EpisodeOfCareFHIRId,
            modalityTypeId: Int,
            fhirResourceId: String?,
            noteVersion: String?
        ) {
            // Starts the activity for a result with request code 200, so the caller gets the
            // outcome in onActivityResult under that code.
            activity.startActivityForResult(
                buildIntent(activity, patient, returnObject, selectedNote, patientMasterId, resumeNoteId, isResume, isRevised, reason, episodeOfCare, modalityTypeId, fhirResourceId, noteVersion),
                200
            )
        }

        /**
         * A null string or parcelable is stored as a null extra, which onCreate then reads back as
         * null.
         */
        private fun buildIntent(
            activity: Activity,
            patient: ListItem,
            dialysisObj: DialysisScheduleReturnObject?,
            selectedNote: Int,
            patientMasterId: String?,
            resumeNoteId: Long,
            isResume: Boolean,
            isRevised: Boolean,
            reason: String?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            modalityTypeId: Int,
            fhirResourceId: String?,
            noteVersion: String?
        ): Intent {
            val intent = Intent(activity, NoteActivity::class.java)
            intent.putExtra("patient_object", patient)
            intent.putExtra("dialysis_info", dialysisObj)
            intent.putExtra("selected_note", selectedNote)
            intent.putExtra("is_resume", isResume)
            intent.putExtra("is_revised", isRevised)
            intent.putExtra("reason", reason)
            intent.putExtra("resume_note_id", resumeNoteId)
            intent.putExtra("patient_master_id", patientMasterId)
            intent.putExtra("episode_of_care", episodeOfCare)
            intent.putExtra("modality_type_id", modalityTypeId)
            intent.putExtra("fhir_resource_id", fhirResourceId)
            intent.putExtra("note_version", noteVersion)
            return intent
        }
    }
}
