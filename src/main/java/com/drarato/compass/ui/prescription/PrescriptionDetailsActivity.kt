/*
 * Hosts a details screen chosen by intent extras: a medication list for the treatment or home
 * medication link, or a section container for the default type. onCreate reads the extras, sets
 * the toolbar title, then loads the content fragment; both later steps read fields that the first
 * fills. The section container reports note actions back here, and these push a medication tab.
 * Back and Up both log an analytics event, then pop the fragment back stack before finishing.
 */
package com.drarato.compass.ui.prescription

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import com.drarato.compass.R
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.BaseToolbarActivity
import com.drarato.compass.ui.notes.view.NoteActionListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment
import com.drarato.compass.util.AnalyticsTracker

class PrescriptionDetailsActivity : BaseToolbarActivity(), NoteActionListener {

    /**
     * Overwritten from the intent in readIntentExtras, so this default is seen only before that
     * runs.
     */
    private var sectionControlType: ElementType = ElementType.HomeMedicationLink
    private var documentTypeId: String? = null
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    private var modalityTypeId: Int = 0

    private var prescriptionTitle: String? = null

    /**
     * Set when the section container is shown, and it picks the analytics label used on back.
     */
    private var detailsMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        setContentView(R.layout.activity_toolbar_container)

        readIntentExtras()

        setTitleFromDocumentType()

        loadSectionByControlType()
    }

    private fun readIntentExtras() {
        // The section control type extra must be present, because the cast to a non-null
        // ElementType fails on a missing value.
        sectionControlType = (intent.getSerializableExtra(SECTION_CONTROL_TYPE) as ElementType)
        patientMasterId = intent.getStringExtra(PATIENT_MASTER_ID)
        documentTypeId = intent.getStringExtra(DOCUMENT_TYPE_ID)
        prescriptionTitle = intent.getStringExtra(PRESCRIPTION_TITLE)
        episodeOfCare = intent.getParcelableExtra(EPISODE_OF_CARE)
        // An absent modality id is read as -1, not the field's initial 0.
        modalityTypeId = intent.getIntExtra(MODALITY_TYPE_ID, -1)
    }

    private fun loadSectionByControlType() {
        // Without an episode of care, no fragment is loaded.
        val episode = episodeOfCare ?: return
        // Medication tabs: 1 = treatment medications, 2 = home medications
        when {
            sectionControlType == ElementType.TreatmentMedicationLink -> {
                replaceFragmentSimple(MedicationDetailsFragment.newInstance(patientMasterId, 1, episode.episodeOfCareID), MedicationDetailsFragment.canonicalName)
                setToolbarTitle(getString(R.string.medications_details))
            }
            sectionControlType == ElementType.HomeMedicationLink -> {
                replaceFragmentSimple(MedicationDetailsFragment.newInstance(patientMasterId, 2, episode.episodeOfCareID), MedicationDetailsFragment.canonicalName)
                setToolbarTitle(getString(R.string.medications_details))
            }
            // Only this branch registers the activity as the fragment's note action listener;
            // element types not listed here load nothing.
            sectionControlType == ElementType.Default -> {
                detailsMode = true
                val fragment = SectionContainerFragment.newInstance(documentTypeId, patientMasterId, episode, modalityTypeId)
                fragment.setListener(this)
                replaceFragmentSimple(fragment, SectionContainerFragment.TAG)
            }
        }
    }

    /**
     * Called from onNoteAction. tabKey uses the same 1 and 2 meaning as in
     * loadSectionByControlType, and the toolbar switches to the medications title.
     */
    private fun loadMedicationTab(tabKey: Int) {
        val episode = episodeOfCare
        if (episode != null) {
            addFragmentWithBackStack(MedicationDetailsFragment.newInstance(patientMasterId, tabKey, episode.episodeOfCareID), MedicationDetailsFragment.canonicalName, true)
            setToolbarTitle(getString(R.string.medications))
        }
    }

    private fun setTitleFromDocumentType() {
        // Summary card document view type ids
        val title = when (documentTypeId) {
            "98" -> getString(R.string.access_details)
            "99" -> getString(R.string.adequacy_details)
            "100" -> getString(R.string.dialysis_rx_details)
            "101" -> getString(R.string.bmm_details)
            "103" -> getString(R.string.nutrition_details)
            "104" -> getString(R.string.fluid_details)
            "105" -> getString(R.string.treatment_details)
            "106" -> getString(R.string.anemia_details)
            else -> ""
        }

        setToolbarTitle(title)
        setToolbarElevation(resources.getDimension(R.dimen.default_elevation))
        setHomeAsUpEnabled(true)
    }

    fun getPrescriptionTitle() = prescriptionTitle

    override fun onBackPressed() {
        // The label is "details" for the section container; otherwise it is
        // MedicationDetailsFragment.tabKey.
        val tabTitle = if (detailsMode) {
            "details"
        } else {
            MedicationDetailsFragment.tabKey
        }
        AnalyticsTracker.instance.logEvent("header", tabTitle, "button", "back_arrow")

        val fm = supportFragmentManager
        val count = fm.backStackEntryCount
        // With one entry left, the pop below empties the back stack, so the toolbar is set back to
        // the prescription title extra first.
        if (count == 1) {
            setToolbarTitle(if (prescriptionTitle?.isEmpty() == true) "" else prescriptionTitle)
        }
        // The superclass back handling runs only when the back stack is empty.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow goes through onBackPressed, so it pops fragments and logs the same
            // event as the system back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun isUnauthorizedHandlingEnabled() = true

    /**
     * Only the two medication link types react, pushing tab 1 or 2; every other type is ignored.
     */
    override fun onNoteAction(sectionControlType: ElementType, sectionName: String?, groupID: Int, documentTypeID: String?) {
        when (sectionControlType) {
            ElementType.TreatmentMedicationLink ->
                loadMedicationTab(1)
            ElementType.HomeMedicationLink ->
                loadMedicationTab(2)
            else -> Unit
        }
    }

    companion object {
        private const val SECTION_CONTROL_TYPE = "section_control_type"
        private const val DOCUMENT_TYPE_ID = "document_type_id"
        private const val PATIENT_MASTER_ID = "patient_master_id"
        private const val PRESCRIPTION_TITLE = "prescription_title"
        private const val EPISODE_OF_CARE = "episode_of_care"
        private const val MODALITY_TYPE_ID = "modality_type_id"

        @JvmStatic
        fun startActivity(
            activity: Activity,
            documentTypeId: String?,
            sectionControlType: ElementType?,
            patientMasterId: String?,
            prescriptionTitle: String?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            modalityTypeId: Int
        ) {
            val intent = Intent(activity, PrescriptionDetailsActivity::class.java)
            intent.putExtra(SECTION_CONTROL_TYPE, sectionControlType)
            intent.putExtra(DOCUMENT_TYPE_ID, documentTypeId)
            intent.putExtra(PATIENT_MASTER_ID, patientMasterId)
            intent.putExtra(PRESCRIPTION_TITLE, prescriptionTitle)
            intent.putExtra(EPISODE_OF_CARE, episodeOfCare)
            intent.putExtra(MODALITY_TYPE_ID, modalityTypeId)
            // CLEAR_TOP together with SINGLE_TOP reuses an instance already in the task and
            // removes the activities above it, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The caller gets the outcome in onActivityResult under request code 515.
            activity.startActivityForResult(intent, 515)
        }
    }
}
