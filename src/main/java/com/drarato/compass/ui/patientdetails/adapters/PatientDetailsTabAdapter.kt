/*
 * Builds the patient details tab pager. At construction it decides whether an Orders tab is
 * allowed, then fixes the ordered list of tab titles. That list drives the page count, page
 * titles, fragment creation and analytics. getItem maps each title string to a new fragment;
 * without dialysis info every page is a bare PatientDetailBaseFragment. setPrimaryItem stores the
 * shown fragment in a companion field that getCurrentFragment exposes, switches menu visibility
 * and user-visible hints, and logs an analytics event for the newly shown tab.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.drarato.compass.BuildConfig
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.patientdetails.fragments.AllergiesFragment
import com.drarato.compass.ui.patientdetails.fragments.DetailsTextProvider
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisCategoriesFragment
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisFragment
import com.drarato.compass.ui.patientdetails.fragments.HistoriesDetailsFragment
import com.drarato.compass.ui.patientdetails.fragments.HospitalizationFragment
import com.drarato.compass.ui.patientdetails.fragments.LabsFragment
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment
import com.drarato.compass.ui.patientdetails.fragments.NotesFragment
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailBaseFragment
import com.drarato.compass.ui.patientdetails.fragments.PrescriptionSummaryFragment
import com.drarato.compass.ui.patientdetails.fragments.TreatmentsFragment
import com.drarato.compass.ui.patientdetails.pendedorders.PendedOrdersFragment
import com.drarato.compass.util.AnalyticsTracker

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page's fragment reaches the resumed
 * state; the others stop at started.
 */
class PatientDetailsTabAdapter(
    fm: FragmentManager,
    private var context: Context,
    private val patient: ListItem,
    private val patientMasterId: String,
    private val episodeOfCare: EpisodeOfCareFHIRId,
    private val careId: String,
    private val dialysisInfo: DialysisScheduleReturnObject?,
    private val modalityTypeId: Int,
    private val patientDetailsPageTabSelectionListener: DetailsTextProvider,
    private val analyticsUtil: AnalyticsTracker
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        /**
         * This lives in the companion, so it is shared by every instance of this adapter and
         * survives across instances. It is written only in setPrimaryItem.
         */
        private var currentFragment: Fragment? = null

        /**
         * Returns null until a page has been shown. The cast throws ClassCastException if the
         * stored fragment is not a PatientDetailBaseFragment.
         */
        @JvmStatic
        fun getCurrentFragment() = currentFragment as PatientDetailBaseFragment?
    }

    private var ordersEnabled = false
    val tabTitles: ArrayList<String>
    /**
     * initOrdersEnabled must run first because createTabTitles reads ordersEnabled; in the other
     * order the Orders tab would never be added.
     */
    init {
        initOrdersEnabled()
        tabTitles = createTabTitles()
    }

    /**
     * Positions shift with the flags. With Histories and Orders both on there are ten tabs:
     * Problems is at 7 and Orders at 9. With Histories off, Problems moves to 6 and Orders to 8.
     * These strings are also the keys matched in getItem and trackTabSelected, so a renamed title
     * must change in all three places.
     */
    private fun createTabTitles(): ArrayList<String> {
        val mTabTitles = ArrayList<String>()
        mTabTitles.add("Summary")
        mTabTitles.add("Notes")
        mTabTitles.add("Labs")

        mTabTitles.add("Medications")
        mTabTitles.add("Allergies")
        mTabTitles.add("Treatments")

        if (FeatureFlags.isFeatureEnabled(FeatureFlag.PATIENT_HISTORIES.key)) {
            mTabTitles.add("Histories")
        }

        mTabTitles.add("Problems")
        mTabTitles.add("Hospitalizations")

        if (ordersEnabled)
            mTabTitles.add("Orders")
        return mTabTitles
    }

    /**
     * Returns -1 for a title that is not present, such as Orders when it is disabled.
     */
    fun getTabPosition(tabTitle: String): Int {
        return tabTitles.indexOf(tabTitle)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the title list.
     */
    fun getTabTitle(position: Int): String {
        return tabTitles[position]
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getItem(position: Int): Fragment {
        val i = dialysisInfo

        // When dialysisInfo is null, every tab gets a plain base fragment, not only Notes and
        // Orders, which are the tabs that take the dialysis info.
        return if (i != null) {
            when (tabTitles[position]) {
                "Summary" -> PrescriptionSummaryFragment
                    .newInstance(patientMasterId, episodeOfCare, modalityTypeId)
                "Notes" -> NotesFragment.newInstance(
                    patientMasterId,
                    patient,
                    episodeOfCare,
                    i,
                    modalityTypeId
                )
                "Labs" -> LabsFragment.newInstance(
                    patientMasterId,
                    episodeOfCare
                )
                "Medications" ->
                    MedicationDetailsFragment.newInstance(patientMasterId, 1, careId).apply {
                        // Medications is the only tab fragment handed the tab selection listener.
                        this.setTabSelectionListener(patientDetailsPageTabSelectionListener)
                    }
                "Allergies" ->
                    AllergiesFragment.newInstance(patientMasterId)
                "Treatments" ->
                    TreatmentsFragment.newInstance(patientMasterId, episodeOfCare)
                "Histories" ->
                    HistoriesDetailsFragment.newInstance(patientId = patientMasterId)
                "Hospitalizations" ->
                    HospitalizationFragment.newInstance(patientMasterId)
                "Problems" ->
                    if (FeatureFlags.isFeatureEnabled(FeatureFlag.EDIT_PROBLEM_LIST.key))
                        // The edit flag is read each time this fragment is created. The Histories
                        // flag, by contrast, is read once when the titles are built.
                        DiagnosisCategoriesFragment.newInstance(patientMasterId, careId)
                    else DiagnosisFragment.newInstance(patientMasterId, careId)
                "Orders" ->
                    PendedOrdersFragment.newInstance(patientMasterId,
                        patient, episodeOfCare, i, modalityTypeId)
                else -> PatientDetailBaseFragment()
            }
        } else PatientDetailBaseFragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    /**
     * The comparison with the stored fragment makes the hint changes and the analytics event
     * happen once per page change, not on every call for the same page.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment: Fragment = obj as Fragment
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                // The previously shown fragment loses its menu and its visible hint before the new
                // one gains them.
                currentFragment!!.setMenuVisibility(false)
                currentFragment!!.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentFragment = fragment

            // Track tab selection
            trackTabSelected(position)
        }
    }

    private fun initOrdersEnabled() {
        // Both lists come from the app session. If either is null, ordersEnabled keeps its false
        // default.
        val features = AppSession.getInstance().features
        val locationPermissions = AppSession.getInstance().locationPermissions
        if (features != null && locationPermissions != null) {
            // Orders need feature code 6 together with location permission code 5 or 6.
            ordersEnabled = features.contains(6) &&
                    (locationPermissions.contains(5) || locationPermissions.contains(6))
        }
        // The mock flavor turns Orders on whatever the session lists hold.
        if (BuildConfig.FLAVOR == "mock")
            ordersEnabled = true
    }

    private fun trackAllergiesTab(tracker: AnalyticsTracker) {
        tracker.logEvent("allergies", "details",
            "select", "allergies")
    }

    private fun trackHospitalizationsTab(tracker: AnalyticsTracker) {
        tracker.logEvent("hospitalizations", "details",
            "select", "hospitalizations")
    }

    private fun trackHistoriesTab(tracker: AnalyticsTracker) {
        tracker.logEvent("histories", "details",
            "select", "histories")
    }

    private fun trackNotesTab(tracker: AnalyticsTracker) {
        // Logs the first entry of the resource array after passing it through sanitizeName. An
        // empty array would throw here.
        val notesOptions = context.resources.getStringArray(R.array.notes_option_analytics_titles)
        tracker.logEvent("notes", "details",
            "select", tracker.sanitizeName(notesOptions[0]))
    }

    private fun trackOrdersTab(tracker: AnalyticsTracker) {
        tracker.logEvent("orders", "details",
            "select", "order")
    }

    private fun trackLabsTab(tracker: AnalyticsTracker) {
        // Same pattern as the Notes tab, using the first labs title from the resource array.
        val analyticsTitles = context.resources.getStringArray(R.array.labs_data_tab_titles)
        tracker.logEvent("labs", "details",
            "select", tracker.sanitizeName(analyticsTitles[0]))
    }

    private fun trackMedicationsTab(tracker: AnalyticsTracker) {
        // Same pattern, using the first medications analytics title.
        val analyticsTitles = context.resources.getStringArray(R.array.medication_data_tab_analytics_titles)
        tracker.logEvent("medications", "details", "select",
            tracker.sanitizeName(analyticsTitles[0]))
    }

    private fun trackProblemsTab(tracker: AnalyticsTracker) {
        tracker.logEvent("diagnosis", "details", "select", "problems")
    }

    private fun trackSummaryTab(tracker: AnalyticsTracker) {
        tracker.logEvent("summary", "details", "select", "summary")
    }

    private fun trackTreatmentsTab(tracker: AnalyticsTracker) {
        tracker.logEvent("treatment", "details",
            "select", "treatments")
    }

    /**
     * The position comes from setPrimaryItem. A title with no branch here logs nothing.
     */
    private fun trackTabSelected(position: Int) {
        when(tabTitles[position]) {
            "Orders" -> trackOrdersTab(analyticsUtil)
            "Summary" -> trackSummaryTab(analyticsUtil)
            "Notes" -> trackNotesTab(analyticsUtil)
            "Labs" -> trackLabsTab(analyticsUtil)
            "Medications" -> trackMedicationsTab(analyticsUtil)
            "Problems" -> trackProblemsTab(analyticsUtil)
            "Allergies" -> trackAllergiesTab(analyticsUtil)
            "Treatments" -> trackTreatmentsTab(analyticsUtil)
            "Histories" -> trackHistoriesTab(analyticsUtil)
            "Hospitalizations" -> trackHospitalizationsTab(analyticsUtil)
        }
    }
}
