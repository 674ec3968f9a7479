/*
 * Hosts one of two medication tabs for a patient, chosen through a header spinner and shown in a
 * child fragment container: treatment medications at position 1 and home medications at position
 * 2. onAttach reads the patient ids and the starting tab from the arguments and builds two
 * presenters. onViewCreated binds the views and sets up the spinner, and each selection flows
 * through onItemSelected to reloadSelectedTab, showTab and replaceTabFragment. When the medication
 * flag of medicationPresenter is on, the home tab gets an expand button that switches expandState
 * between MIN and MAX, hiding or restoring the host screen's surrounding views. The back callback
 * collapses an expanded list before letting back proceed.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.MedicationsBinding
import com.drarato.compass.notes.notes.NoteActivity
import com.drarato.compass.notes.notes.NoteCardDetailsActivity
import com.drarato.compass.notes.notes.NoteFragment
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.notes.activity.NoteSectionDetailsActivity
import com.drarato.compass.ui.notes.activity.NotesActivity
import com.drarato.compass.ui.note.dialog.NoteSummaryFragment
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity
import com.drarato.compass.ui.patientdetails.adapters.HeaderSpinnerAdapter
import com.drarato.compass.ui.patientdetails.diagnoses.MedicationPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers

/**
 * Shows the treatment and home medication tabs of a patient, chosen with a header spinner.
 */
class MedicationDetailsFragment : PatientDetailBaseFragment(),
    AdapterView.OnItemSelectedListener, RequestView {

    private var headerLayout: RelativeLayout? = null
    private var contentLayout: LinearLayout? = null
    private var tabSpinner: Spinner? = null                                                        // selects which medication tab is shown
    private var tabTitleView: TextView? = null                                                     // title of the selected tab
    private var patientMasterId: String? = null
    private var tabAdapter: HeaderSpinnerAdapter? = null
    private var medicationPresenter: MedicationPresenter? = null
    private var prescriptionPresenter: MedicationPresenter? = null
    /**
     * Spinner position, with tabs counted from 1. It starts from the arguments, is set to
     * INVALID_POSITION on a fresh view, and then follows each spinner selection.
     */
    private var medicationType = 0
    private var patientCareId: String? = null
    private var expandButton: ImageView? = null                                                    // image button to expand/collapse the home medication list

    private var expandState = LimitType.MIN                                                        // tracks whether the collapsible details should be in the expanded or collapsed state

    private var _binding: MedicationsBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, because _binding is null
     * outside that span.
     */
    private val binding get() = _binding!!
    private var tabSelectionListener: DetailsTextProvider? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The arguments are used only when patient_master_id is non-empty; otherwise both ids stay
        // null and medicationType stays 0.
        arguments?.takeIf {
            !TextUtils.isEmpty(it.getString("patient_master_id"))
        }?.let { bundle ->
            patientMasterId = bundle.getString("patient_master_id")
            medicationType = bundle.getInt("medication_type")
            patientCareId = bundle.getString("patient_care_id")
        }
        val tracker = PageLoadTracker("medication details")
        val fetcher = ApiEndpoints.getMedicationCategories()
        val request = ApiEndpoints.getRealtimeHomeMedication()
        val transformer = SchedulerTransformers()
        val session = AppSession.getInstance()
        // Each presenter gets its own separately obtained collaborators, and the two differ only
        // in the name given to the page load tracker.
        medicationPresenter =
            MedicationPresenter(this.context, tracker, fetcher, request, transformer, session)

        val prescriptionTracker = PageLoadTracker("prescription details")
        val prescriptionFetcher = ApiEndpoints.getMedicationCategories()
        val prescriptionRequest = ApiEndpoints.getRealtimeHomeMedication()
        val prescriptionTransformer = SchedulerTransformers()
        val prescriptionSession = AppSession.getInstance()
        prescriptionPresenter = MedicationPresenter(
            this.context,
            prescriptionTracker,
            prescriptionFetcher,
            prescriptionRequest,
            prescriptionTransformer,
            prescriptionSession
        )
        // Only prescriptionPresenter is initialized here; medicationPresenter is used to read
        // isMedicationEnabled() and is released in onDestroy.
        prescriptionPresenter?.resetTracker()
        // Registered with this fragment as the lifecycle owner, so the callback is active only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back first collapses an expanded list. Otherwise the callback disables
                    // itself before calling onBackPressed, so the dispatcher skips it and the next
                    // handler or the activity's default runs, instead of this callback being
                    // called again.
                    if (expandState == LimitType.MAX) {
                        showDetails()
                    } else {
                        isEnabled = false
                        activity?.onBackPressed()
                    }
                }
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With the flag off the current tab is rebuilt after the change, and posting to the
        // spinner defers showTab to a later pass of the UI thread.
        if (medicationPresenter?.isMedicationEnabled() == false) {
            tabSpinner?.post {
                showTab(medicationType)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = MedicationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        prescriptionPresenter?.release()
        medicationPresenter?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // Spinner
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        val analyticsTabTitles = resources.getStringArray(R.array.medication_data_tab_analytics_titles)
        // Analytics is logged only when a tab was already chosen (the previous medicationType is
        // positive) and pos falls within the analytics titles. For example, pos 2 logs
        // analyticsTabTitles[1]. After a fresh view medicationType is INVALID_POSITION, so the
        // first selection logs nothing.
        if (medicationType != AdapterView.INVALID_POSITION && medicationType > 0
            && pos > 0
            && pos <= analyticsTabTitles.size
        ) {
            val tracker = AnalyticsTracker.instance
            val analyticsTabTitle = tracker.sanitizeName(analyticsTabTitles[pos - 1])
            if (analyticsTabTitle != null) {
                tracker.logEvent(
                    "medications",
                    "details",
                    "select",
                    analyticsTabTitle
                )
            }
        }
        medicationType = pos
        // tabKey lives in the companion and is shared by every instance. pos 1 sets
        // treatment_meds, pos 2 sets medreview_erx, and any other pos keeps the previous key.
        when (medicationType - 1) {
            0 -> tabKey = "treatment_meds"
            1 -> tabKey = "medreview_erx"
        }
        reloadSelectedTab()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // bindViews has already passed the argument value to setSelection, so resetting here makes
        // the next onItemSelected fail its medicationType > 0 check and log no event. When the
        // view is restored from saved state, the value from the arguments is kept.
        if (savedInstanceState == null) {
            medicationType = AdapterView.INVALID_POSITION
        }
    }

    protected fun bindViews(view: View) {
        headerLayout = binding.spinnerLayout
        contentLayout = binding.contentLayout
        tabSpinner = binding.spinner
        tabTitleView = binding.spinnerTitle
        expandButton = binding.toggleButton
        setupSpinner()
    }

    fun reloadSelectedTab() {
        // Does nothing until onAttach has created prescriptionPresenter. The chosen position is
        // saved as the default tab before the tab is shown.
        prescriptionPresenter?.let {
            it.saveDefaultTab(medicationType)
            showTab(medicationType)
        }
    }

    fun setTabSelectionListener(patientDetailsPageTabSelectionListener: DetailsTextProvider) {
        tabSelectionListener = patientDetailsPageTabSelectionListener
    }

    private fun showTab(index: Int) {
        // Only positions 1 and 2 build a tab; any other index, such as INVALID_POSITION or 0,
        // leaves the container unchanged.
        when (index) {
            1 -> {
                val fragment = TreatmentMedicationsFragment.newInstance(
                    patientMasterId, patientCareId
                )
                updateTabTitle(index)
                replaceTabFragment(fragment)
                // The expand button is used only by the home tab, so it is hidden whenever the
                // treatment tab is shown.
                expandButton?.visibility = View.GONE
            }
            2 -> {
                val homeMedicationFragment = MedicationsFragment.newInstance(
                    patientMasterId, patientCareId
                )
                homeMedicationFragment.setTabSelectionListener(tabSelectionListener)
                updateTabTitle(index)
                replaceTabFragment(homeMedicationFragment)
                // The button is wired and made visible only when the flag is on; otherwise its
                // visibility is not touched here.
                if (medicationPresenter?.isMedicationEnabled() == true) {
                    bindExpandButton(homeMedicationFragment)
                }
            }
        }
    }

    private fun updateTabTitle(index: Int) {
        medicationPresenter?.let {
            // Picks the same title array as setupSpinner, so the header matches the spinner
            // entries. The index counts from 1, so tab 2 reads tabTitles[1].
            val tabTitles = if (it.isMedicationEnabled()) {
                resources.getStringArray(R.array.medication_data_pilot_tab_titles)
            } else {
                resources.getStringArray(R.array.medication_data_tab_titles)
            }
            val title = tabTitles[index - 1]
            tabTitleView?.text = title
            tabAdapter?.setHeader(title)
        }
    }

    private fun bindExpandButton(homeMedicationFragment: MedicationsFragment) {
        expandButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // In the collapsed state a click expands: the surrounding views are hidden and the
                // home list is asked to fill the freed space. In the expanded state a click
                // collapses again.
                if (expandState == LimitType.MIN) {
                    hideDetails()
                    homeMedicationFragment.fillScrollViewport()
                } else {
                    showDetails()
                }
            }
        }
    }

    private fun hideDetails() {
        // Each host hides its own surrounding views. Any activity not listed is cast to
        // PatientDetailsActivity and asked to refresh, so the host must be one of these five types
        // or the cast throws.
        when (activity) {
            is NotesActivity -> {
                (parentFragment as NoteSummaryFragment).hideSubmitViews()
            }
            is NoteActivity -> {
                (parentFragment as NoteFragment).hideHeader()
            }
            is NoteSectionDetailsActivity -> {
                (activity as NoteSectionDetailsActivity).getToolbar().visibility =
                    View.GONE
            }
            is NoteCardDetailsActivity -> {
                (activity as NoteCardDetailsActivity).toolbar?.visibility = View.GONE
            }
            else -> {
                (activity as PatientDetailsActivity).onRefresh()
            }
        }
        expandButton?.setImageResource(R.drawable.baseline_close_fullscreen_24)
        // INVISIBLE, unlike GONE, keeps the header's layout space, while the icon switches to the
        // collapse image.
        tabSpinner?.visibility = View.INVISIBLE
        tabTitleView?.visibility = View.INVISIBLE
        expandState = LimitType.MAX
    }

    private fun showDetails() {
        // Mirrors hideDetails by restoring each host's views, or by calling onLoadMore on
        // PatientDetailsActivity, before the header is shown again and expandState returns to MIN.
        when (activity) {
            is NotesActivity -> {
                (parentFragment as NoteSummaryFragment).showSubmitViews()
            }
            is NoteActivity -> {
                (parentFragment as NoteFragment).showHeader()
            }
            is NoteSectionDetailsActivity -> {
                (activity as NoteSectionDetailsActivity).getToolbar().visibility =
                    View.VISIBLE
            }
            is NoteCardDetailsActivity -> {
                (activity as NoteCardDetailsActivity).toolbar?.visibility =
                    View.VISIBLE
            }
            else -> {
                (activity as PatientDetailsActivity).onLoadMore()
            }
        }
        expandButton?.setImageResource(R.drawable.baseline_open_in_full_24)
        tabSpinner?.visibility = View.VISIBLE
        tabTitleView?.visibility = View.VISIBLE
        expandState = LimitType.MIN
    }

    private fun replaceTabFragment(fragment: Fragment) {
        // When canShowUi is false no fragment is swapped in. commitAllowingStateLoss lets the
        // replace run even after the state has been saved, but the change may then be lost when
        // that state is restored.
        if (canShowUi()) {
            val transaction = childFragmentManager.beginTransaction()
                .replace(
                    R.id.medication_fragment_container, fragment, null
                )
            transaction.commitAllowingStateLoss()
        }
    }

    private fun setupSpinner() {
        // Needs medicationPresenter and an attached context, so it has an effect only after
        // onAttach. The listener is set before setSelection, so a selection change that call
        // causes is reported to onItemSelected.
        medicationPresenter?.let { presenter ->
            context?.let { context ->
                val tabTitleArray = if (presenter.isMedicationEnabled()) {
                    R.array.medication_data_pilot_tab_titles
                } else {
                    R.array.medication_data_tab_titles
                }
                val adapter = HeaderSpinnerAdapter(
                    context, R.layout.spinner_dropdown_item, loadOptionTitles(tabTitleArray)
                )
                tabAdapter = adapter
                tabSpinner?.adapter = tabAdapter
                tabSpinner?.onItemSelectedListener = this
                tabSpinner?.setSelection(medicationType)
                tabAdapter?.setDropDownViewResource(R.layout.spinner_dropdown_item)
            }
        }
    }

    /**
     * Both getters return null until onAttach has run.
     */
    fun getMedicationPresenter() = medicationPresenter
    fun getPrescriptionPresenter() = prescriptionPresenter

    companion object {
        @JvmField
        val canonicalName: String? = MedicationDetailsFragment::class.java.canonicalName
        /**
         * Shared by all instances and updated by onItemSelected; it starts as treatment_meds.
         */
        @JvmField
        var tabKey: String = "treatment_meds"

        /**
         * Builds the bundle read in onAttach. A null or empty patientMasterId makes onAttach
         * ignore all three values.
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String?, medicationType: Int, patientCareId: String?
        ): MedicationDetailsFragment {
            val bundle = Bundle()
            bundle.putString("patient_master_id", patientMasterId)
            bundle.putInt("medication_type", medicationType)
            bundle.putString("patient_care_id", patientCareId)
            val fragment = MedicationDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
