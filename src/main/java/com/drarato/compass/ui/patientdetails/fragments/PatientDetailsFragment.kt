/*
 * Shows one patient's details screen and is the point from which notes for that patient are begun
 * or resumed. onAttach builds three presenters and hands the fragment arguments to the patient
 * presenter. initViews binds the views, and the presenters then call back through the view
 * contracts: showSaved fetches note statuses, showNoHospitalisation builds the tab pager, and the
 * notes result drives updateNoteButtons. Note buttons, the expandable details panel, care alerts
 * and the phone MotionLayout states share fields such as noteId, documentViewTypeId, noteMode and
 * isNavigating. Launch methods set isNavigating first, and onResume or a cancelled dialog clears
 * it again.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.application.featureflags.SectionKeys
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse
import com.drarato.compass.network.response.patientlist.CareAlert
import com.drarato.compass.notes.notes.NoteActivity
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.SwipeControlViewPager
import com.drarato.compass.ui.notes.activity.NotesActivity
import com.drarato.compass.ui.patientdetails.PatientNoteButtonHelper
import com.drarato.compass.ui.patientdetails.adapters.PatientDetailsTabAdapter
import com.drarato.compass.ui.patientdetails.containers.PatientAdditionalDetailView
import com.drarato.compass.ui.patientdetails.contracts.HospitalisationView
import com.drarato.compass.ui.patientdetails.contracts.RetryView
import com.drarato.compass.ui.patientdetails.diagnoses.PatientNotesPresenter
import com.drarato.compass.ui.patientdetails.diagnoses.TcmNoteAutoPopulatePresenter
import com.drarato.compass.ui.patientdetails.dialogs.MoreNotesBottomSheet
import com.drarato.compass.ui.pendingerx.PendingErxCountPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.GlideHeaders
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.google.android.material.tabs.TabLayout
import com.nex3z.flowlayout.FlowLayout
import net.cachapa.expandablelayout.ExpandableLayout

class PatientDetailsFragment : BaseFragment(),
    HospitalisationView,
    View.OnClickListener,
    MotionLayout.TransitionListener,
    ViewPager.OnPageChangeListener,
    RetryView,
    TabLayout.OnTabSelectedListener,
    View.OnScrollChangeListener,
    DetailsTextProvider {
    
    /**
     * Patient presenter. It is created in onAttach before passArguments runs, so the arguments
     * always reach an existing instance, and nearly every binding method reads the patient,
     * schedule and episode of care from it.
     */
    private var presenter: TcmNoteAutoPopulatePresenter? = null
    private var notesPresenter: PatientNotesPresenter? = null
    private var summaryPresenter: PendingErxCountPresenter? = null


    /**
     * Resume button on the phone layout only. On tablets a resume is shown by relabelling
     * compNoteButton instead.
     */
    private var resumeNoteButton: Button? = null
    private var basicNoteButton: Button? = null
    private var moreButton: Button? = null
    private var resumeMoreButton: Button? = null
    private var compNoteButton: Button? = null
    private var tcmNoteButton: Button? = null


    /**
     * Index of the pager page last handled by onPageSelected. It is compared against new positions
     * so that the per-tab work runs only when the page really changes.
     */
    private var currentTab: Int = 0
    /**
     * Set before any note screen is launched so that repeated taps cannot open it twice. onResume
     * clears it, and so does cancelling the auto-populate dialog.
     */
    private var isNavigating = false
    /**
     * In-progress note id passed to resume launches. It is -1 when no note is being resumed, and
     * showNewNoteButtons and showSaved reset it to that value.
     */
    private var noteId: Int = -1
    /**
     * A value of 0 tells initTabPager to fall back to the episode of care's modality.
     * showResumeNoteButton overwrites it with the resumed note's modality, or with 0 when that is
     * null.
     */
    private var modalityTypeId: Int = 0
    /**
     * Note type used by the next launch. The button methods set it, and it is reset to -1 once a
     * launch has been made.
     */
    private var documentViewTypeId: Int = 0
    private var analytics: AnalyticsTracker? = null
    /**
     * Timestamp of the last accepted "more details" tap, used for the 500 ms debounce in onClick.
     */
    private var lastClickTime = 0L
    private var selectedHospitalisationId : String? = null
    private var mainContentTab: ConstraintLayout?=null


    /**
     * Remembers which note button row was visible before the full-screen webview hid it, so that
     * restoreAfterFullScreenWebview can show the same row again.
     */
    private var noteMode: NoteMode = NoteMode.NEW_NOTE
    /**
     * While true, onConfigurationChanged leaves the phone layout as it is, so the full-screen
     * state is not undone by rotation.
     */
    private var isFullScreenWebview = false

    private var appState: AppSession? = null

    private var pager: SwipeControlViewPager? = null
    /**
     * Gives the create and resume labels and content descriptions for the note buttons, based on
     * modality, note type or the list of notes.
     */
    private val noteButtonTextProvider = PatientNoteButtonHelper()

    private var moreDialog : MoreNotesBottomSheet?=null

    /**
     * Set in showSaved and forwarded to every notes fetch. No code shown here sets it back to
     * false.
     */
    private var hasPendingAlert = false
    /**
     * Snapshot of the schedule's care alerts, taken once in loadCareAlerts. clearCareAlerts uses
     * it to restore alerts the user has dismissed.
     */
    private val careAlerts = mutableListOf<CareAlert>()
    /**
     * Alerts removed from the header. While this list is not empty, the restore button stays
     * visible.
     */
    private val dismissedCareAlerts = mutableListOf<CareAlert>()

    private var motionLayout: MotionLayout? = null
    private var backButton: ImageButton? = null
    private var patientNameText: TextView? = null
    private var patientPhoto: ImageView? = null
    private var demographicsText: TextView? = null
    private var dialysisInfoText: TextView? = null
    private var vbpNameText: TextView? = null
    private var covidText: TextView? = null
    private var moreDetailsText: TextView? = null
    private var careAlertButton: TextView?= null
    private var headerAlertLayout: FlowLayout? = null
    private var additionalDetailsLayout: ExpandableLayout?= null
    private  var additionalDetailsScroll: ScrollView?= null
    private var additionalDetailView: PatientAdditionalDetailView? = null
    private var tabLayout: TabLayout? = null
    private var viewPagerContainer: NestedScrollView?= null
    private var noteButtonsLayout: LinearLayout?= null
    private var resumeNoteButtonLayout: LinearLayout?= null
    private var vbpLayout: LinearLayout? = null
    private var tabAdapter: PatientDetailsTabAdapter?= null
    enum class NoteMode{
        NEW_NOTE,RESUME_NOTE
    }

    protected fun initViews(view: View){
        // The MotionLayout, and its listener, exist only on the phone layout. On tablets
        // motionLayout stays null and every call on it is skipped.
        if(isPhoneLayout) {
            motionLayout = view.findViewById(R.id.main_content)
            registerMotionListener()
        }

        backButton = view.findViewById(R.id.patient_details_back_ib)
        patientNameText = view.findViewById(R.id.patient_name_tv)
        patientPhoto = view.findViewById(R.id.patient_iv)
        demographicsText = view.findViewById(R.id.patient_date_and_sex_tv)
        dialysisInfoText = view.findViewById(R.id.patient_dialysis_info_tv)
        vbpNameText = view.findViewById(R.id.vbp_name_tv)
        vbpLayout = view.findViewById(R.id.patient_dialysis_vbp_ll)
        covidText = view.findViewById(R.id.covid_tv)
        moreDetailsText = view.findViewById(R.id.more_details_tv)
        careAlertButton = view.findViewById(R.id.patient_details_care_alert_btn)
        headerAlertLayout = view.findViewById(R.id.header_alert_ll)
        additionalDetailsLayout = view.findViewById(R.id.additional_details_exp_layout)
        additionalDetailsScroll = view.findViewById(R.id.additional_detail_sv)
        tabLayout = view.findViewById(R.id.patient_detail_tl)
        viewPagerContainer = view.findViewById(R.id.view_pager_container)
        pager = view.findViewById(R.id.patient_detail_vp)

        noteButtonsLayout = view.findViewById(R.id.note_buttons_layout)
        resumeNoteButtonLayout = view.findViewById(R.id.resume_note_button_layout)
        resumeNoteButton = view.findViewById(R.id.resume_note_btn)
        basicNoteButton = view.findViewById(R.id.basic_note_btn)
        moreButton = view.findViewById(R.id.more_btn)
        resumeMoreButton = view.findViewById(R.id.resume_more_btn)
        compNoteButton = view.findViewById(R.id.comp_note_btn)
        tcmNoteButton = view.findViewById(R.id.tcm_note_btn)
        mainContentTab = view.findViewById(R.id.main_content_tab)

        appState= AppSession.getInstance()

        // Vertical scrollbars stay off at first. onConfigurationChanged turns them on only for
        // phone landscape.
        setVerticalScrollEnabled(false)

        pager?.setPagingEnabled(false)

        tabLayout?.addOnTabSelectedListener(this)

        // The tabs and note buttons start out hidden. showTabLayout, run from onResume, and
        // updateNoteButtons reveal them once data has arrived.
        tabLayout?.visibility = View.GONE
        noteButtonsLayout?.visibility = View.GONE

        if(isPhoneLayout) {
            resumeNoteButtonLayout?.visibility = View.GONE
            resumeNoteButton?.setOnClickListener(this)
        }

        // Details toggle stays disabled until a schedule exists, as checked in refreshPatientView
        // and showNoHospitalisation.
        setMoreButtonEnabled(false)
        backButton?.setOnClickListener(this)
        covidText?.setOnClickListener(this)
        careAlertButton?.setOnClickListener(this)
        moreDetailsText?.setOnClickListener(this)
        compNoteButton?.setOnClickListener(this)
        basicNoteButton?.setOnClickListener(this)
        tcmNoteButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        resumeMoreButton?.setOnClickListener(this)
        additionalDetailsScroll?.setOnScrollChangeListener(this)
        tabLayout?.setSmoothScrollingEnabled(true)

        // The ViewPager keeps up to 9 pages on each side of the current one alive, so tab
        // fragments keep their loaded state while the user switches between them.
        pager?.offscreenPageLimit = 9
        pager?.addOnPageChangeListener(this)

        // Binds the header from whatever the presenter already holds. setupTabAccessibility then
        // labels any tabs that already exist.
        refreshPatientView()
        setupTabAccessibility()
    }

    /**
     * Hides the patient chrome so that a webview can fill the screen. On phones each MotionLayout
     * state has its own full-screen target: collapsed goes to full_screen_webview_from_collapsed
     * and expanded goes to full_screen_webview_from_expanded. Any other state triggers no
     * transition. On tablets the main content is simply hidden.
     */
    fun prepareFullScreenWebview(){
        isFullScreenWebview = true
        if(isPhoneLayout) {
            when (motionLayout?.currentState) {
                R.id.collapsed -> motionLayout?.transitionToState(R.id.full_screen_webview_from_collapsed)
                R.id.expanded -> motionLayout?.transitionToState(R.id.full_screen_webview_from_expanded)
            }
        }else{
            mainContentTab?.visibility = View.GONE
        }
        // Records which note row was showing. If neither row is visible, noteMode keeps its
        // earlier value. If both are visible, RESUME_NOTE wins because it is assigned last.
        if(noteButtonsLayout?.visibility==View.VISIBLE){
            noteButtonsLayout?.visibility = View.GONE
            noteMode = NoteMode.NEW_NOTE
        }
        if(resumeNoteButtonLayout?.visibility==View.VISIBLE) {
            resumeNoteButtonLayout?.visibility = View.GONE
            noteMode = NoteMode.RESUME_NOTE
        }
    }

    /**
     * Undoes prepareFullScreenWebview by mapping each full-screen state back to its source state.
     * On phones it also rebinds the special alert and the care alerts, then puts back the normal
     * phone transition so later swipes use it rather than the full-screen one.
     */
    fun restoreAfterFullScreenWebview(){
        isFullScreenWebview = false
        if(isPhoneLayout) {
            when (motionLayout?.currentState) {
                R.id.full_screen_webview_from_collapsed -> motionLayout?.transitionToState(R.id.collapsed)
                R.id.full_screen_webview_from_expanded -> motionLayout?.transitionToState(R.id.expanded)
            }
            val specialAlertLabel = presenter?.getSchedule()?.specialAlert?.label
            setSpecialAlertText(specialAlertLabel)
            refreshCareAlerts()
            motionLayout?.setTransition(R.id.patient_detail_phone_transition)
        }else{
            mainContentTab?.visibility = View.VISIBLE
        }

        // Shows the note row that was recorded in noteMode when the webview opened.
        when(noteMode){
            NoteMode.NEW_NOTE -> noteButtonsLayout?.visibility = View.VISIBLE
            NoteMode.RESUME_NOTE -> resumeNoteButtonLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs the per-tab work on a real page change: reset the tab's loaded state, refresh it, log
     * analytics, update the note buttons and update the orientation lock.
     */
    override fun onPageSelected(position: Int) {
        if (currentTab != position) {
            currentTab = position


            // The presenter keeps the set of positions already handled. A position that is not in
            // the set, and whose current fragment has a patient loaded, gets onTimeout and is
            // marked unloaded, then is added to the set so this happens only once per tab.
            val selectedPosition = presenter?.getSelectedTypes()
            if(selectedPosition?.contains(position)==false && tabAdapter != null){
                if(PatientDetailsTabAdapter.getCurrentFragment()?.isPatientLoaded == true) {
                    PatientDetailsTabAdapter.getCurrentFragment()?.onTimeout()
                    PatientDetailsTabAdapter.getCurrentFragment()?.setPatientLoaded(false)
                    presenter?.getSelectedTypes()?.add(position)
                }
            }

            PatientDetailsTabAdapter.getCurrentFragment()?.scheduleRefresh()

            val tabTitles = tabAdapter?.tabTitles?: ArrayList()
            // Guards the index into the titles. Before tabAdapter exists the list is empty, so
            // nothing is logged.
            if(currentTab >= 0 && currentTab< tabTitles.size){
                val tabName = SectionKeys.toSectionKey(tabTitles[currentTab])
                AnalyticsTracker.instance.logEvent(
                    "tabs",
                    "details",
                    "tab",
                    tabName)
            }

            updateNoteButtons()
            updateOrientationLock()
        }
    }

    /**
     * On phones the "Orders" and "Summary" tabs force portrait and every other tab releases the
     * lock. Tablets are never locked here.
     */
    private fun updateOrientationLock() {
        val currentActivity = activity
        if (currentActivity != null && isPhoneLayout) {

            val tabTitle = tabAdapter?.getTabTitle(currentTab)

            val isLocked = tabTitle == "Orders" || tabTitle == "Summary"
            currentActivity.requestedOrientation =
              if (isLocked) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Keeps the chosen hospitalisation's resource id so that startTcmNoteActivity can pass it into
     * the TCM note.
     */
    override fun showHospitalisation(selectedHospitalisationSummary: HospitalisationSummary) {
        selectedHospitalisationId = selectedHospitalisationSummary.fhirResourceId
        startTcmNoteActivity(isBlank = false)
    }

    /**
     * Starts a TCM note with no hospitalisation, because isBlank clears selectedHospitalisationId.
     */
    override fun hideDetails() {
        startTcmNoteActivity(isBlank = true)
    }

    /**
     * Builds the tab pager once, enables the details toggle, then binds the header data and the
     * additional details panel.
     */
    override fun showNoHospitalisation() {
        initTabPager()
        setMoreButtonEnabled(true)
        bindPatientData()
        bindAdditionalDetails()
    }

    /**
     * An ExpandableLayout that has not been found counts as collapsed.
     */
    private fun isAdditionalDetailsExpanded() = additionalDetailsLayout?.isExpanded() ?: false

    private fun setVerticalScrollEnabled(isEnabled: Boolean) {
        additionalDetailsScroll?.isVerticalScrollBarEnabled = isEnabled
    }

    /**
     * Title of the page currently shown, or an empty string when there is no adapter or no title.
     */
    override val detailsText: String
        get() = tabAdapter?.getTabTitle(pager?.currentItem?: 0).orEmpty()

    /**
     * Revealing the tabs also asks the presenter for the schedule, so every onResume triggers a
     * new schedule request.
     */
    private fun showTabLayout(){
        tabLayout?.visibility = View.VISIBLE

        presenter?.submitScheduleRequest()
    }

    override fun showRetry() {
        updateNoteButtons()
    }

    /**
     * Without a schedule nothing changes. Otherwise the note state and buttons are reset and the
     * note statuses are fetched again. The !! calls require the presenter to already hold both a
     * patient and an episode of care.
     */
    override fun showSaved() {

        if(presenter?.getSchedule() == null) return

        noteId = -1

        if(isPhoneLayout) {
            resumeNoteButtonLayout?.visibility = View.GONE
        }

        noteButtonsLayout?.visibility = View.GONE

        // An alert of type 4 sets the flag, and the flag is never cleared in this code.
        if (presenter?.getSchedule()?.patientCareAlerts?.any { it.alertType == 4 }==true) {
            hasPendingAlert = true
        }

        presenter?.let {
           notesPresenter?.fetchPatientNotes(
                it.getPatient()!!.id.toString(),
                it.getEpisodeOfCare()!!.dialysisModalityTypeID.toString(),
                it.getEpisodeOfCareId(),
                it.getEpisodeOfCare()!!.isAki,
               hasPendingAlert
            )
        }

    }

    /**
     * The adapter is created only on the first call, so a repeated showNoHospitalisation does not
     * rebuild the tabs. Example: modalityTypeId 0 with an episode modality of 5 gives mode 5. When
     * both are missing, mode becomes 0.
     */
    private fun initTabPager(){
        if(tabAdapter==null){
            val mode = if (modalityTypeId == 0)
                presenter?.getEpisodeOfCare()?.dialysisModalityTypeID
            else
                modalityTypeId

            presenter?.let {
                tabAdapter = PatientDetailsTabAdapter(
                    childFragmentManager,
                    requireActivity(),
                    it.getPatient(),
                    it.getPatient()!!.id.toString(),
                    it.getEpisodeOfCare(),
                    it.getEpisodeOfCareId(),
                    presenter?.getSchedule(),
                    mode?:0,
                    this,
                    AnalyticsTracker.instance
                )
                pager?.adapter = tabAdapter
            }

            pager?.addOnPageChangeListener(this)
            tabLayout?.setupWithViewPager(pager)
        }
    }

    /**
     * Forwards the ids to the notes presenter together with the current pending-alert flag.
     */
    override fun showPatientDetails(
        patientId: String,
        dialysisModalityTypeID: String,
        episodeOfCareId: String,
        aki: Boolean?
    ) {
        notesPresenter?.fetchPatientNotes(
            patientId,
            dialysisModalityTypeID,
            episodeOfCareId,
            aki,
            hasPendingAlert
        )
    }

    fun setDocumentViewTypeId(type: Int) {
        documentViewTypeId = type
    }

    override fun close() {
        activity?.finish()
    }

    /**
     * The pending eRx count is refreshed only when a location was selected, and the flag is
     * cleared either way, so a second call refreshes nothing.
     */
    fun dismissSummary(){
        if (appState?.isLocationSelected == true) {
            summaryPresenter?.refreshPendingErxCount()
        }
        appState?.isLocationSelected = false
    }

    fun setNoteId(noteId: Int) {
        this.noteId = noteId
    }

    /**
     * Tells apart "resume" from "create" on the shared comp button by comparing its text, ignoring
     * case, with each resume label. openCompNote depends on this because the same button does both
     * jobs on tablets.
     */
    private fun isResumeNoteShown() : Boolean{
        val compNoteText = compNoteButton?.text.toString()
        return listOf(
            R.string.resume_basic_note,
            R.string.resume_comp_note,
            R.string.resume_pd_note,
            R.string.resume_hhd_note,
            R.string.resume_tcm_note,
            R.string.resume_aki_note,
            R.string.resume_hp_note)
            .any { getString(it).equals(compNoteText, ignoreCase = true) }
    }

    private fun getPatientGender(): String = presenter?.getPatient()?.gender ?: ""

    /**
     * The order matters: the presenter must exist before passArguments reads requireArguments into
     * it, and that call throws if newInstance received a null bundle.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initPatientPresenter()
        passArguments()
        initAnalytics()
        initNotesPresenter()
        initSummaryPresenter()
        presenter?.resetTracker()
    }

    // Passing arguments to Presenter
    private fun passArguments(){
        presenter?.readArguments(requireArguments())
    }

    /**
     * When dialysis is disabled both note rows are hidden. The "Orders" tab also hides them.
     * Otherwise the notes presenter's button type picks the row to show: a create row, a TCM
     * create row, or a resume row built from the first matching note. A RESUME type with no
     * matching note, or a null type, leaves the rows as they are.
     */
    private fun updateNoteButtons() {
        if(presenter?.isDialysisEnabled()==true) {
            if (tabAdapter?.getTabTitle(currentTab) == "Orders") {
                if (noteButtonsLayout?.visibility == View.VISIBLE) {
                    noteButtonsLayout?.visibility = View.GONE
                }
                if (resumeNoteButtonLayout?.visibility == View.VISIBLE) {
                    resumeNoteButtonLayout?.visibility = View.GONE
                }
            } else {
                basicNoteButton?.visibility = View.VISIBLE
                compNoteButton?.visibility = View.VISIBLE
                when (notesPresenter?.getButtonType()) {
                    PatientNotesPresenter.NoteButtonType.CREATE -> showNewNoteButtons()
                    PatientNotesPresenter.NoteButtonType.CREATE_TCM -> showTcmNoteButton()
                    PatientNotesPresenter.NoteButtonType.RESUME_TCM -> {
                        notesPresenter?.findFirstOtherNote()?.let { showResumeNoteButton(it) }
                    }

                    PatientNotesPresenter.NoteButtonType.RESUME_OTHER -> {
                        notesPresenter?.findFirstActionNote()?.let { showResumeNoteButton(it) }
                    }
                    else -> {}
                }
            }
        }else{
            noteButtonsLayout?.visibility = View.GONE
            resumeNoteButtonLayout?.visibility = View.GONE
        }
    }

    /**
     * Clears noteId first so a later comp tap starts a new note. In phone landscape both rows are
     * hidden instead of being shown.
     */
    private fun showNewNoteButtons() {
        noteId = -1
        if (!canShowUi()) return
        if (isPhoneLayout && UiUtils.isLandscape(requireContext())) {
            resumeNoteButtonLayout?.visibility = View.GONE
            noteButtonsLayout?.visibility = View.GONE
        } else {
            noteButtonsLayout?.visibility = View.VISIBLE
            resumeNoteButtonLayout?.visibility = View.GONE

            // With no notes list the row stays visible but its labels are not updated.
            val notes = notesPresenter?.getButtonNotes() ?: return
            // For in-centre haemodialysis, the first note of type 110 sets the type, hides the
            // basic button and stops the loop. For other modalities every note overwrites
            // documentViewTypeId, so the last note decides. Example: notes of types [37, 110] end
            // with 110, while [110, 37] end with resolveNoteType(). Any note at all hides the
            // basic button.
            for (note in notes) {
                if(FeatureFlagHelper.isInCentreHemodialysis(presenter?.getEpisodeOfCare()?.dialysisModalityTypeID)){
                    if(note.documentViewTypeId==110){
                        setDocumentViewTypeId(110)
                        basicNoteButton?.visibility=View.GONE
                        break
                    }
                }else{
                    if(note.documentViewTypeId==110){
                        setDocumentViewTypeId(110)
                    }else{
                        setDocumentViewTypeId(resolveNoteType())
                    }
                    basicNoteButton?.visibility = View.GONE
                }
            }

            // The comp button's label and description are derived from the modality and the whole
            // notes list.
            compNoteButton?.let {
                it.text = noteButtonTextProvider.getCreateNoteLabel(
                    presenter?.getEpisodeOfCare()?.dialysisModalityTypeID,
                    requireContext(),
                    notes
                )
                it.contentDescription = noteButtonTextProvider.getCreateNoteContentDescription(
                    presenter?.getEpisodeOfCare()?.dialysisModalityTypeID,
                    requireContext(),
                    notes
                )
            }
        }
    }
    private fun isLandScape() = UiUtils.isLandscape(requireContext())

    // Note type for a new note, chosen by the patient's dialysis modality
    private fun resolveNoteType(): Int {
        val modalityId = presenter?.getEpisodeOfCare()?.dialysisModalityTypeID
        // Example: an in-centre haemodialysis modality id returns 37, which trackNoteEvent logs as
        // "begin_comp_note". A modality that matches none of the three checks returns 0.
        return when {
            FeatureFlagHelper.isInCentreHemodialysis(modalityId) -> 37
            FeatureFlagHelper.isPeritonealDialysis(modalityId) -> 84
            FeatureFlagHelper.isHomeHemodialysis(modalityId) -> 83
            else -> 0
        }
    }

    /**
     * Shows only the TCM button and sets the type to 102, so the row now launches TCM notes. Phone
     * landscape hides both rows instead.
     */
    private fun showTcmNoteButton() {
        if (!canShowUi()) return
        if (isPhoneLayout && isLandScape()) {
            resumeNoteButtonLayout?.visibility = View.GONE
            noteButtonsLayout?.visibility = View.GONE
        } else {
            noteButtonsLayout?.visibility = View.VISIBLE
            resumeNoteButtonLayout?.visibility = View.GONE
            documentViewTypeId = 102
            basicNoteButton?.visibility = View.GONE
            compNoteButton?.visibility = View.GONE
            tcmNoteButton?.visibility = View.VISIBLE
            val context = context
            tcmNoteButton?.text = context?.getString(R.string.create_tcm_note)
            tcmNoteButton?.contentDescription =
                context?.getString(R.string.create_tcm_note_btn_content_description)
        }
    }
    /**
     * Copies the note's id, modality and type into the fields that later launches read, using 0
     * for null values. On phones the dedicated resume row is shown; on tablets the comp button is
     * relabelled through showResumeButtonsForNote.
     */
    private fun showResumeNoteButton(resumeNoteButton:PatientNotesStatusResponse.NoteButtonsResponseReturnObject){
        noteId = resumeNoteButton.noteId?:0
        modalityTypeId = resumeNoteButton.modalityTypeId?:0
        documentViewTypeId = resumeNoteButton.documentViewTypeId?:0
        if (isPhoneLayout) {
            if (!canShowUi() || UiUtils.isLandscape(requireContext())) {
                noteButtonsLayout?.visibility = View.GONE
                resumeNoteButtonLayout?.visibility = View.GONE
            } else {
                noteButtonsLayout?.visibility = View.GONE
                resumeNoteButtonLayout?.visibility = View.VISIBLE

                this.resumeNoteButton?.text = noteButtonTextProvider.getResumeNoteTitle(
                    resumeNoteButton.documentViewTypeId,
                    requireContext()
                )
                this.resumeNoteButton?.contentDescription = noteButtonTextProvider.getResumeNoteLabel(
                    resumeNoteButton.documentViewTypeId,
                    requireContext()
                )
            }
        }else {
            showResumeButtonsForNote(resumeNoteButton)
        }
    }

    /**
     * Tablets have no separate resume row. The comp button is relabelled with a resume title, so
     * isResumeNoteShown later recognises it and openCompNote resumes instead of creating.
     */
    private fun showResumeButtonsForNote(noteButtonsResponseReturnObject: PatientNotesStatusResponse.NoteButtonsResponseReturnObject) {
        noteButtonsLayout?.visibility = View.VISIBLE
        compNoteButton?.visibility = View.VISIBLE
        basicNoteButton?.visibility = View.GONE
        tcmNoteButton?.visibility = View.GONE

        compNoteButton?.text =
            noteButtonTextProvider.getResumeNoteTitle(
                noteButtonsResponseReturnObject.documentViewTypeId,
                requireContext()
            )
        // Set content description for accessibility
        compNoteButton?.contentDescription =
            noteButtonTextProvider.getResumeNoteLabel(
                noteButtonsResponseReturnObject.documentViewTypeId,
                requireContext()
            )
    }
    /**
     * fillAfter keeps the final alpha after the animation ends. A zero duration, as used in
     * expandAdditionalDetails, makes the view visible at once.
     */
    private fun fadeView(v: View?, duration: Long, visibility: Int) {
        val alphaAnimation = if (visibility == View.VISIBLE)
            AlphaAnimation(0f, 1f)
        else
            AlphaAnimation(1f, 0f)
        alphaAnimation.duration= duration
        alphaAnimation.fillAfter= true
        v?.startAnimation(alphaAnimation)
    }

    private fun slideDownView(v: View?){
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_down_anim)
        v?.startAnimation(animation)
    }


    private fun scrollTabToPosition(){
        tabLayout?.setScrollPosition(currentTab, 0f, true)
    }


    /**
     * Edits the MotionLayout's "expanded" constraint set. Expanding pins the details panel's
     * bottom to the parent with an 8 px margin, and collapsing clears that bottom link. It does
     * nothing on tablets, where motionLayout is null.
     */
    private fun setConstraintsForExpansion(isExpanding: Boolean){
        val updatedMotionLayout = motionLayout
        val expandableLayout = additionalDetailsLayout
        if(updatedMotionLayout!=null && expandableLayout!=null){
            val expandableId = expandableLayout.id
            val constraintSet = updatedMotionLayout.getConstraintSet(R.id.expanded)
            if (isExpanding)
                constraintSet.connect(expandableId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 8)
            else constraintSet.clear(expandableId, ConstraintSet.BOTTOM)
            constraintSet.applyTo(updatedMotionLayout)
        }
    }

    private fun clearConstraintForCollapse(){
        val updatedMotionLayout = motionLayout
        val expandableLayout = additionalDetailsLayout
        if(updatedMotionLayout!=null && expandableLayout!=null){
            val constraintSet = updatedMotionLayout.getConstraintSet(R.id.expanded)
            constraintSet.clear(expandableLayout.id, ConstraintSet.BOTTOM)
            constraintSet.applyTo(updatedMotionLayout)
        }
    }

    /**
     * Skipped when the UI cannot be shown. The toggle is enabled only when a schedule exists, and
     * its label shows "more" unless the expandable layout's state equals 3.
     */
    private fun refreshPatientView(){
        if(!canShowUi()) return
        bindHeader()
        setupAdditionalDetails()
        setMoreButtonEnabled(presenter?.getSchedule() != null)
        updateMoreButton(!(additionalDetailsLayout?.state == 3))
    }

    /**
     * All three presenters share the "patient summary" page-load label. This one pairs with
     * dismissSummary.
     */
    private fun initSummaryPresenter(){
        val service = ApiEndpoints.saveDrFirst()
        summaryPresenter = PendingErxCountPresenter(
            activity,
            this,
            PageLoadTracker("patient summary"),
            service,
            SchedulerTransformers(),
        )
    }

    private fun initPatientPresenter(){
        presenter = TcmNoteAutoPopulatePresenter(context,
            ApiEndpoints.getCurrentDialysis(),
            this,
            PageLoadTracker("patient summary"),
            SchedulerTransformers(),
            AppSession.getInstance()
        )
    }

    private fun initNotesPresenter(){
        notesPresenter = PatientNotesPresenter(
            context,
            this,
            PageLoadTracker("patient summary"),
            ApiEndpoints.getAvailableNotes(),
            SchedulerTransformers()
        )
    }

    private fun initAnalytics(){
        analytics = AnalyticsTracker.instance
    }
    /**
     * Listener registration pairs with onDestroyView, which removes the listener before dropping
     * the reference.
     */
    private fun registerMotionListener(){
        val local = motionLayout
        if(local!=null) {
            local.setTransitionListener(this)
        }
    }

    /**
     * Appends to the demographics line rather than replacing it, so it must run after
     * bindDemographics has set the base text. The modality and AKI suffixes are added only when
     * the modality type id is not 0.
     */
    private fun bindPatientData(){
        presenter?.getSchedule()?.let {
            if(it.getDialysisModalityTypeID() != 0) {
                showDialysisModality(it.getDialysisModalityType())
                showAkiLabel()
            }
            setTransplantFlag(it.getOnTransplantList())
            setVbpText(it.getVbp())
            setSpecialAlertText(it.getSpecialAlert()?.label)
            loadCareAlerts()
        }

    }

    /**
     * Builds "<date> (<age>y) <sex>". The age part is left out when the age is 0 or less, and the
     * sex part is left out when the gender is empty. When either value is null, or the date cannot
     * be parsed, the text is not touched.
     */
    private fun bindDemographics(){
        val birthdate = presenter?.getPatient()?.dateOfBirth
        val genderDes = presenter?.getPatient()?.displayedGender

        // Show birth date with age in years and sex
        if(birthdate != null && genderDes != null){
            val parsedDateOfBirth = DateUtils.parseDate(birthdate, DateUtils.DatePattern.ISO_LOCAL_DATE_TIME)
            if(parsedDateOfBirth!=null) {
                val birthdateText = DateUtils.formatDate(parsedDateOfBirth)
                val age = DateUtils.getAgeInYears(parsedDateOfBirth)

                val ageText =
                    if(age > 0)
                        String.format(" (%sy)", age)
                    else ""

                var sexText = ""
                if (genderDes.isNotEmpty())
                    sexText = String.format(" %s", genderDes)
                val demographicInfo = String.format("%s%s%s", birthdateText, ageText, sexText)

                setDemographicText(SpannableString(demographicInfo))
            }
        }
    }

    /**
     * Tablet landscape uses the dedicated landscape detail view and hides the other one. Every
     * other case uses the standard view. onConfigurationChanged calls this again on tablets, so
     * the choice follows rotation.
     */
    private fun setupAdditionalDetails(){
        if (isTabletLayout && isLandScape()) {
            additionalDetailView = additionalDetailsLayout?.findViewById(R.id.additional_details_view_tablet_land)
            val phoneView = additionalDetailsLayout?.findViewById<View>(R.id.additional_details_view)
            phoneView?.visibility = View.GONE
        }else{
            additionalDetailView = additionalDetailsLayout?.findViewById(R.id.additional_details_view)
            val tabletView = additionalDetailsLayout?.findViewById<View>(R.id.additional_details_view_tablet_land)
            tabletView?.visibility = View.GONE
        }

        additionalDetailView?.visibility = View.VISIBLE
        bindAdditionalDetails()
        setupAdditionalDetailsHeight()
    }

    /**
     * Appends " (<label>)" to the current demographics text and bolds only the label. Example:
     * "Doe - HD" with label "AKI" gives "Doe - HD (AKI)". The span runs from 10, which is 8 + 2,
     * to 13, which is the length minus 1, and covers "AKI".
     */
    private fun showAkiLabel(){
        if (presenter?.getSchedule()?.isAki == true) {
            val nameText = getPatientNameText()
            val akiName = requireContext().getString(R.string.aki_label)
            val patientName = String.format("%s (%s)", nameText, akiName)
            val spannable = SpannableString(patientName)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                nameText.length + 2,
                patientName.length - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setDemographicText(SpannableString(spannable))
        }
    }

    /**
     * Appends " - <modality>" to whatever text the demographics view holds at that moment.
     */
    private fun showDialysisModality(dialysisModality: String){
        val nameText = getPatientNameText()
        val patientName = String.format("%s - %s", nameText, dialysisModality)
        val spannable = SpannableString(patientName)
        setDemographicText(spannable)
    }

    /**
     * Copies the alerts into careAlerts only while that list is empty. The first non-empty
     * schedule therefore becomes the restore snapshot, and later schedules do not replace it.
     */
    private fun loadCareAlerts(){
        val careAlertList = presenter?.getSchedule()?.patientCareAlerts
        when {
            careAlertList != null -> {
                if (careAlertList.isNotEmpty()) {
                    refreshCareAlerts()
                    if (careAlerts.isEmpty())
                        careAlerts.addAll(careAlertList)

                } else {
                    setCareAlertsVisible(false)
                }
            }
            else -> setCareAlertsVisible(false)
        }
    }

    /**
     * On phones, unless a full-screen webview is open, rotation adjusts the scrollbars,
     * constraints, motion state and note buttons. Tablets re-pick the detail view. The tab strip
     * is re-scrolled 50 ms later, after the new layout has been measured.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (isPhoneLayout) {
            if (isFullScreenWebview) return
            val isPortrait = UiUtils.isPortrait(requireContext())
            updatePhoneLayout(isPortrait)
            updateMotionTransition()
            handleOrientationChange(newConfig)
        } else {
            setupAdditionalDetails()
        }
        if (tabAdapter != null) {
            tabLayout?.postDelayed({ scrollTabToPosition() }, 50)
        }
    }

    /**
     * Returning to portrait removes the landscape bottom pin from the expanded constraint set.
     */
    private fun updatePhoneLayout(isPortrait: Boolean) {
        setVerticalScrollEnabled(!isPortrait)
        if (isPortrait) {
            clearConstraintForCollapse()
        }
    }

    /**
     * Landscape drives the MotionLayout to its end state and portrait drives it back to its start
     * state.
     */
    private fun updateMotionTransition() {
        if (UiUtils.isLandscape(requireContext()))
            motionLayout?.transitionToEnd()
        else
            motionLayout?.transitionToStart()
    }

    /**
     * Landscape hides both note rows and closes the more-notes sheet. Portrait recomputes which
     * row to show.
     */
    private fun handleOrientationChange(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noteButtonsLayout?.visibility = View.GONE
            resumeNoteButtonLayout?.visibility = View.GONE
            moreDialog?.dismiss()
        } else {
            updateNoteButtons()
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ){
        // no impl
    }

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int){
        // no impl
    }

    /**
     * When a transition reaches full progress with the details panel open, the panel collapses.
     */
    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    ){
        if(progress == 1f){
            if(isAdditionalDetailsExpanded()) collapseMoreDetails()
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int){
        // no impl
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no impl
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no impl
    }

    /**
     * Unknown titles leave the page unchanged.
     */
    fun selectTab(tabTitle: String){
        val tabPosition = tabAdapter?.getTabPosition(tabTitle)
        if(tabPosition!=null)  pager?.currentItem = tabPosition
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        if (currentTab != tab.position)
            pager?.currentItem = currentTab
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // no implementation needed
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // no implementation needed
    }

    /**
     * Tells the presenter which pager position is current, then resets the current tab fragment
     * the same way onPageSelected does.
     */
    override fun onTimeout(){
        presenter?.onModalitySelected(pager?.currentItem ?: 0)
        if(tabAdapter != null
            && PatientDetailsTabAdapter.getCurrentFragment()?.isPatientLoaded == true) {
            PatientDetailsTabAdapter.getCurrentFragment()?.onTimeout()
            PatientDetailsTabAdapter.getCurrentFragment()?.setPatientLoaded(false)
        }
    }

    /**
     * Phone only. In landscape the panel's bottom is pinned, it opens without animation and the
     * scroll view slides in. In portrait the expand animation is used.
     */
    private fun expandAdditionalDetails() {
        fadeView(v = headerAlertLayout, duration = 0, visibility = View.VISIBLE)
        if (UiUtils.isLandscape(requireContext())) {
            setConstraintsForExpansion(true)
            setAdditionalDetailsExpanded(false)
            slideDownView(additionalDetailsScroll)
        } else {
            setAdditionalDetailsExpanded(true)
        }
    }

    /**
     * Logs the toggle, opens the panel and switches the label and arrow to "less".
     */
    private fun expandMoreDetails(){
        logEvent("details", "header", "toggle",
            resources.getString(R.string.more_label))
        if(isPhoneLayout) {
            expandAdditionalDetails()
        }else{
            setAdditionalDetailsExpanded(true)
        }
        updateMoreButton(false)
    }

    private fun updateMoreButton(setTextToMore: Boolean){
        setMoreButtonText(setTextToMore)
        setMoreDrawable(setTextToMore)
    }

    /**
     * An arrow pointing down goes with "more" and an arrow pointing up goes with "less".
     */
    private fun setMoreDrawable(setDrawableForMore: Boolean){
        val drawable = if(setDrawableForMore) R.drawable.ic_dropdown_black
        else R.drawable.ic_dropdown_up_black

        moreDetailsText?.let {
            val resource = resources.getDrawable(drawable, null)
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, resource, null)
        }
    }

    /**
     * Makes the layout visible before expanding it, since collapsing ends with the layout set to
     * GONE.
     */
    private fun setAdditionalDetailsExpanded(animate: Boolean) {
        additionalDetailsLayout?.let {
            setAdditionalDetailsVisible(true)
            if (animate)
                it.expand()
            else it.expand(animate)
        }
    }

    /**
     * Phone only. In landscape the scroll view's height is the display height minus the header
     * alert height and the window's top inset. Example: 1080 − (120 + 60) = 900 px. Portrait wraps
     * its content. The cast requires the scroll view's parent to be a FrameLayout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupAdditionalDetailsHeight(){
        if(isTabletLayout) return

        val params = additionalDetailsScroll?.layoutParams as FrameLayout.LayoutParams

        if(UiUtils.isLandscape(requireContext())){
            val metrics = DisplayMetrics()
            requireActivity().windowManager?.defaultDisplay?.getMetrics(metrics)
            val windowFrame = Rect()
            requireActivity().window.decorView.getWindowVisibleDisplayFrame(windowFrame)
            val maxHeight = metrics.heightPixels
            params.height= maxHeight - ((headerAlertLayout?.height?: 0) + windowFrame.top)
            // After layout, this can shrink the scroll view to fit shorter content.
            additionalDetailsScroll?.viewTreeObserver?.addOnGlobalLayoutListener {
                updateScrollHeight(params)
            }
        } else {
            params.height= ViewGroup.LayoutParams.WRAP_CONTENT
        }

        additionalDetailsScroll?.layoutParams = params
        additionalDetailsScroll?.setOnTouchListener { v, event ->
            onScrollTouch(v, event)
        }

    }

    /**
     * ACTION_DOWN stops parents from intercepting so the scroll view keeps the gesture, and
     * ACTION_UP hands control back. ACTION_MOVE pushes the MotionLayout to its end state. The
     * event is then passed to the view and always counted as consumed.
     */
    private fun onScrollTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> motionLayout?.transitionToEnd()
        }
        v.onTouchEvent(event)
        return true
    }

    /**
     * Example: content 600 px tall inside a 900 px view sets the height to 600. Content that is
     * taller leaves the height unchanged.
     */
    private fun updateScrollHeight(params: FrameLayout.LayoutParams) {
        val scrollHeight = additionalDetailsScroll?.getChildAt(0)?.height?:0
        if(scrollHeight < (additionalDetailsScroll?.height ?: 0)) {
            val updatedScroll = additionalDetailsScroll?.getChildAt(0)?.height?:0
            params.height = updatedScroll
            additionalDetailsScroll?.layoutParams = params
        }
    }

    /**
     * In landscape the bottom pin is removed first. Collapsing then runs through
     * setExpansionListener, which hides the layout once it has finished.
     */
    private fun collapseMoreDetails(){
        logEvent("details", "header", "toggle",
            resources.getString(R.string.less_label))
        if (UiUtils.isLandscape(requireContext())) {
            setConstraintsForExpansion(false)
        }
        setExpansionListener()
        updateMoreButton(true)
    }

    /**
     * Nothing happens without an activity, a patient or a context. noteId and modalityTypeId are
     * read into locals before the branch runs.
     */
    override fun onClick(view: View) {
        if(activity==null) return
        if(presenter?.getPatient()==null) return
        if(context==null) return

        val noteId = noteId
        val modeId = modalityTypeId

        when(view.id) {
            R.id.patient_details_care_alert_btn ->
                clearCareAlerts()
            R.id.more_details_tv -> {
                // Taps within 500 ms of the last accepted one are ignored, so fast double taps
                // cannot toggle the panel twice.
                if(SystemClock.elapsedRealtime() - lastClickTime < 500) return
                lastClickTime= SystemClock.elapsedRealtime()
                onMoreDetailsToggle()
            }
            R.id.basic_note_btn ->
                openBasicNote()

            R.id.tcm_note_btn -> {
                openTcmNote()
            }

            R.id.covid_tv -> {
                presenter?.getSchedule()?.let {
                    showDialog(
                        it.getSpecialAlert()!!.label,
                        it.getSpecialAlert()!!.description,
                        getString(R.string.ok),
                        null
                    )
                }
                trackHeaderEvent("covid19_detected")
            }
            R.id.alert_tv -> {
                clearCareAlerts()
                trackHeaderEvent("show_care_alerts")
            }
            R.id.patient_details_back_ib -> {
                // analytics
                analytics?.logEvent("header", "details", "button", "back_arrow")

                requireActivity().onBackPressed()
            }
            R.id.resume_note_btn -> {
                resumeNote(noteId, modeId)
            }
            R.id.comp_note_btn -> {
                openCompNote(noteId, modeId)
            }
            R.id.resume_more_btn, R.id.more_btn -> {
               // The filtered notes are copied so that reversing the list for tablets does not
               // reorder the presenter's list. The sheet is shown only when the UI can be shown.
               val notes = ArrayList(notesPresenter?.getFilteredNotes()?:emptyList<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>())
                if(isTabletLayout) notes.reverse()
                moreDialog = MoreNotesBottomSheet.newInstance(notes, this)
                trackMoreNotesClick()
                if (canShowUi()) {
                    moreDialog?.show(
                        requireActivity().supportFragmentManager,
                        MoreNotesBottomSheet::class.java.canonicalName
                    )
                }
            }

            R.id.hp_note_btn -> openHpNote()
        }
    }


    private fun trackMoreNotesClick() {
        analytics?.logEvent("note", "details", "button", "more_notes")
    }

    private fun trackHeaderEvent(eventName: String) {
        analytics?.logEvent("header", "details", "button", eventName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The phone and tablet layouts differ, and initViews relies on isPhoneLayout to know
        // whether a MotionLayout is present.
        return if(isPhoneLayout) {
            inflater.inflate(R.layout.fragment_patient_details, container, false)
        }else{
            inflater.inflate(R.layout.fragment_patient_details_tab, container, false)
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /**
     * Every return to the screen hides the note rows and alerts, allows navigation again, resets
     * the demographics text and asks for the schedule again. The presenter callbacks then rebuild
     * the rows and alerts.
     */
    override fun onResume() {
        noteButtonsLayout?.visibility = View.GONE
        resumeNoteButtonLayout?.visibility = View.GONE
        isNavigating = false
        setCareAlertsVisible(false)
        bindDemographics()
        showTabLayout()
        if(moreDialog!=null && moreDialog?.isVisible == true){
            moreDialog?.dismiss()
        }
        super.onResume()
    }

    /**
     * Releases all three presenters and detaches the MotionLayout listener before the views go
     * away.
     */
    override fun onDestroyView() {
        presenter?.release()
        notesPresenter?.release()
        summaryPresenter?.release()
        motionLayout?.setTransitionListener(null)
        motionLayout = null
        super.onDestroyView()
    }

    override fun hideProgress() {
        /*Do nothing*/
    }

    /**
     * Reacts only to the details scroll view. Once its last child's bottom is within the visible
     * area, the MotionLayout moves to its end state. Example: bottom 1200, height 400 and scrollY
     * 800 give 0, which triggers the transition.
     */
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if(v?.id == R.id.additional_detail_sv){
            additionalDetailsScroll?.let {
                val view = it.getChildAt(it.childCount - 1)
                if (view != null && view.bottom - (it.height + it.scrollY) <= 0) {
                    motionLayout?.transitionToEnd()
                }
            }
        }
    }

    /**
     * Starts a new note of type 102 (-1L means no existing note) with the stored hospitalisation
     * id. A blank start clears that id first. Nothing happens without both a patient and an
     * episode of care.
     */
    private fun startTcmNoteActivity(isBlank: Boolean) {
        if(isBlank) {
            selectedHospitalisationId = null
        }
        val patient = presenter?.getPatient()
        val episodeOfCare = presenter?.getEpisodeOfCare()
        if (patient != null && episodeOfCare!=null) {
            NotesActivity.start(
                requireActivity(),
                patient,
                presenter?.getSchedule(),
                102,
                patient.id.toString(),
                -1L,
                false,
                false,
                "",
                episodeOfCare,
                episodeOfCare.dialysisModalityTypeID,
                selectedHospitalisationId)
        }
    }

    /**
     * Type 112 resumes through NoteActivity instead of NotesActivity. Any other type resumes with
     * the stored type and modality, then documentViewTypeId is reset to -1.
     */
    private fun resumeNote(inprogressNoteId: Int, modalityTypeId: Int) {
        if (isNavigating) return
        isNavigating = true
        if(documentViewTypeId == 112){
            openHpResumeNote(inprogressNoteId)
            return
        }
        trackResumeNoteEvent(resumeNoteButton?.text.toString())
        presenter?.let {
            NotesActivity.start(
                requireActivity(),
                it.getPatient(),
                presenter?.getSchedule(),
                documentViewTypeId,
                it.getPatient()!!.id.toString(),
                inprogressNoteId.toLong(),
                true,
                false,
                "",
                it.getEpisodeOfCare(),
                modalityTypeId,
                null
            )
            setDocumentViewTypeId(-1)
        }
    }

    /**
     * The analytics label comes from the resume string rather than from the button, and the launch
     * carries the version of the first TCM note.
     */
    private fun openHpResumeNote(inprogressNoteId: Int) {
        val resumeNoteButtonText = getString(R.string.resume_hp_note)
        trackResumeNoteEvent(resumeNoteButtonText)
        val patient = presenter?.getPatient()
        val episodeOfCare = presenter?.getEpisodeOfCare()
        if (patient != null && episodeOfCare != null) {
            NoteActivity.launch(
                requireActivity(),
                patient,
                presenter?.getSchedule(),
                112,
                patient.id.toString(),
                inprogressNoteId.toLong(),
                true,
                false,
                "",
                episodeOfCare,
                episodeOfCare.dialysisModalityTypeID,
                selectedHospitalisationId,
                notesPresenter?.findFirstTcmNote()?.version)
            setDocumentViewTypeId(-1)
        }
    }

    /**
     * When the comp button shows a create label, a new note is started with type 110 if that was
     * chosen and the modality's type otherwise. When it shows a resume label, the stored note is
     * resumed, and type 112 goes through openHpResumeNote.
     */
    private fun openCompNote(inprogressNoteId: Int, modalityTypeId: Int) {
        if (isNavigating) return
        isNavigating = true
        if(!isResumeNoteShown()) {
            val noteType = if(documentViewTypeId == 110) 110 else resolveNoteType()
            presenter?.let {
                NotesActivity.start(
                    requireActivity(),
                    it.getPatient(),
                    it.getSchedule(),
                    noteType,
                    it.getPatient()!!.id.toString(),
                    -1L,
                    false,
                    false,
                    "",
                    it.getEpisodeOfCare(),
                    it.getEpisodeOfCare()!!.dialysisModalityTypeID,
                    null
                )
            }
            trackNoteEvent(noteType)
            documentViewTypeId = -1
        }
        else{
            val resumeNoteButtonText = compNoteButton?.text.toString()
            trackResumeNoteEvent(resumeNoteButtonText)
            val isHpNoteResume = documentViewTypeId == 112
            if(isHpNoteResume){
                openHpResumeNote(inprogressNoteId)
            }else {
                presenter?.let {
                    NotesActivity.start(
                        requireActivity(),
                        it.getPatient(),
                        it.getSchedule(),
                        documentViewTypeId,
                        it.getPatient()!!.id.toString(),
                        inprogressNoteId.toLong(),
                        true,
                        false,
                        "",
                        it.getEpisodeOfCare(),
                        modalityTypeId,
                        null
                    )
                }
            }
        }
    }

    /**
     * Maps the visible button text, ignoring case, to an event name. Text that matches no resume
     * label is logged with an empty name.
     */
    private fun trackResumeNoteEvent(resumeNoteButtonText: String) {
        val eventName = when {
            getString(R.string.resume_basic_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_basic_note"
            getString(R.string.resume_comp_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_comp_note"
            getString(R.string.resume_pd_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_pd_note"
            getString(R.string.resume_hhd_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_hhd_note"
            getString(R.string.resume_tcm_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_tcm_note"
            getString(R.string.resume_aki_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_aki_note"
            getString(R.string.resume_hp_note).equals(
                resumeNoteButtonText,
                ignoreCase = true
            ) -> "resume_hp_note"

            else -> ""
        }
        trackNoteEventLabel(eventName)
    }

    /**
     * Always starts a new note of type 40, whatever the modality.
     */
    private fun openBasicNote(){
        if (isNavigating) return
        isNavigating = true
        trackNoteEvent(40)
        presenter?.let {
            NotesActivity.start(
                requireActivity(),
                it.getPatient(),
                presenter?.getSchedule(),
                40,
                it.getPatient()!!.id.toString(),
                -1L,
                false,
                false,
                "",
                it.getEpisodeOfCare(),
                it.getEpisodeOfCare()!!.dialysisModalityTypeID,
                null
            )
        }
    }

    private fun openHpNote(){
        trackNoteEvent(112)
        val patient = presenter?.getPatient()
        val episodeOfCare = presenter?.getEpisodeOfCare()
        if (patient != null && episodeOfCare != null) {
            NoteActivity.launch(
                requireActivity(),
                patient,
                presenter?.getSchedule(),
                112,
                patient.id.toString(),
                -1L,
                false,
                false,
                "",
                episodeOfCare,
                episodeOfCare.dialysisModalityTypeID,
                selectedHospitalisationId,
                "")
        }
    }

    /**
     * Filters the session's hospitalisations first. An empty model list starts a blank TCM note at
     * once. Otherwise, including when the list is null, a dialog lets the user pick one, and its
     * state-loss-tolerant dismiss is used after either choice.
     */
    private fun openTcmNote(){
        if(isNavigating || presenter == null) return
        appState?.hospitalisations?.let { presenter?.filterRecentHospitalisations(it) }
        isNavigating = true
        trackNoteEvent(102)
        val autoPopulateModels = presenter?.buildAutoPopulateModels()
        if(autoPopulateModels!=null && autoPopulateModels.isEmpty()){
            startTcmNoteActivity(true)
        } else {
            val fm = requireActivity().supportFragmentManager
            val transaction = fm.beginTransaction()
            val dialog = AutoPopulateDialog.create(autoPopulateModels)
            dialog.setListener(object : AutoPopulateDialog.AutoPopulateListener{
                override fun onApply(pos: Int) {
                    presenter?.onAutoPopulateSelected(pos)
                    dialog.dismissAllowingStateLoss()
                }
                // Cancelling is the only dialog path that allows navigation again, because
                // applying leads on to a launch.
                override fun onCancelled() {
                    isNavigating = false
                    dialog.dismissAllowingStateLoss()
                }
            })
            dialog.isCancelable = true
            dialog.show(transaction, AutoPopulateDialog.className)
        }

    }

    // Maps a document view type id to its analytics label
    private fun trackNoteEvent(typeOfNote: Int) {
        trackNoteEventLabel(
            when (typeOfNote) {
                37 -> "begin_comp_note"
                40 -> "begin_basic_note"
                102 -> "begin_tcm_note"
                110 -> "begin_aki_note"
                112 -> "begin_hp_note"
                83 -> "begin_hhd_note"
                84 -> "begin_pd_note"
                else -> ""
            }
        )
    }

    /**
     * Each note event is sent both as an event and as a metric with the value 1.
     */
    private fun trackNoteEventLabel(eventName: String) {
        analytics?.logEvent("note", "details", "button", eventName)
        analytics?.trackMetric(eventName, 1L)
    }

    /**
     * A null label hides the view and any other text shows it, so an empty string still shows an
     * empty view.
     */
    private fun setSpecialAlertText(specialAlertText: String?){
        if(specialAlertText != null) {
            covidText?.visibility = View.VISIBLE
            covidText?.text = specialAlertText
        } else{
            covidText?.visibility = View.GONE
        }
    }

    private fun setVbpText(vbp: String?){
        if(!vbp.isNullOrEmpty()){
            vbpLayout?.visibility = View.VISIBLE
            vbpNameText?.text = presenter?.getSchedule()?.getVbp()
        }else{
            vbpLayout?.visibility = View.GONE
        }
    }

    /**
     * A null value keeps the current background, but the symbol text is set in every case.
     */
    private fun setTransplantFlag(isTransplantOnList: Boolean?){
        when (isTransplantOnList) {
            true -> dialysisInfoText?.background = requireContext().getDrawable(R.drawable.transplant_on_list_flag)
            false -> dialysisInfoText?.background = requireContext().getDrawable(R.drawable.transplant_not_on_list_flag)
            else -> {}
        }
        dialysisInfoText?.text = getString(R.string.transplant_symbol)
    }

    /**
     * The tab strip is taken to be the TabLayout's first child. Each tab view gets the same id,
     * and each tab's description is taken from the title at its index.
     */
    private fun setupTabAccessibility(){
        val tabName = tabAdapter?.tabTitles
        tabLayout?.let { layout ->
            val tabCount = layout.tabCount
            if(tabCount > 0){
                for(index in 0 until  tabCount){
                    val tabView = (layout.getChildAt(0) as ViewGroup).getChildAt(index)
                    tabView.id = R.id.patient_details_tab
                    layout.getTabAt(index)?.contentDescription = tabName?.get(index)
                }
            }
        }
    }

    private fun setMoreButtonText(setTextToMore: Boolean){
        val stringId = if(setTextToMore) R.string.more_label else R.string.less_label
        moreDetailsText?.text = getString(stringId)
    }

    private fun setMoreButtonEnabled(setEnabled: Boolean){
        moreDetailsText?.isEnabled = setEnabled
    }

    private fun setDemographicText(spannable: SpannableString){
        demographicsText?.text = spannable
    }

    private fun getPatientNameText(): String {
        return demographicsText?.text?.toString()?:""
    }

    private fun setCareAlertsVisible(isVisible: Boolean){
        headerAlertLayout?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setCareAlertButtonVisible(isDismissed: Boolean){
        careAlertButton?.visibility = if(isDismissed) View.VISIBLE else View.GONE
    }

    private fun setPatientName(patientName: String?){
        if(patientName!=null)patientNameText?.text = patientName
    }

    /**
     * Skipped once the view is gone. The restore button is shown only while dismissed alerts
     * exist, and the header views are rebuilt from the schedule's current list.
     */
    private fun refreshCareAlerts(){

        if(view == null) return

        setCareAlertButtonVisible(dismissedCareAlerts.isNotEmpty())

        val careAlerts = presenter?.getSchedule()?.patientCareAlerts

        if(careAlerts!=null && careAlerts.isNotEmpty()){
            clearHeaderAlerts()
            setCareAlertsVisible(true)
            showCareAlerts()
        } else{
            setCareAlertsVisible(false)
        }
    }

    private fun setAdditionalDetailsVisible(isVisible: Boolean){
        additionalDetailsLayout?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Starts the collapse and swaps in a listener that sets the layout to GONE once the state
     * reaches 0.
     */
    private fun setExpansionListener(){
        additionalDetailsLayout?.collapse()
        additionalDetailsLayout?.setOnExpansionUpdateListener { _,state ->
            if(state == 0) {
                setAdditionalDetailsVisible(false)
            }
        }
    }

    private fun clearHeaderAlerts(){
        headerAlertLayout?.removeAllViews()
    }

    private fun removeCareAlertView(careAlertView: View){
        headerAlertLayout?.removeView(careAlertView)
    }

    private fun addCareAlertView(careAlertView: View){headerAlertLayout?.addView(careAlertView)}


    /**
     * Restores the schedule's alerts from the snapshot, forgets every dismissal and rebuilds the
     * header. The restore button is hidden because the dismissed list is now empty.
     */
    private fun clearCareAlerts(){
        presenter?.getSchedule()?.patientCareAlerts?.clear()
        presenter?.getSchedule()?.patientCareAlerts?.addAll(careAlerts)
        dismissedCareAlerts.clear()
        clearHeaderAlerts()
        refreshCareAlerts()
    }

    private fun showCareAlerts(){
        presenter?.getSchedule()?.patientCareAlerts?.let {
            // Alerts with null or empty text get no view.
            val alerts= it.filter {alert -> alert.getAlertText()?.length?:0 > 0 }
            for (alert in alerts) {
                addCareAlertView(createCareAlertView(alert))
            }
        }
    }

    private fun createCareAlertView(careAlert: CareAlert): View {
        val careAlertView: View = View.inflate(context, R.layout.item_care_alerts, null)
        careAlertView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val alertTv = careAlertView.findViewById<TextView>(R.id.care_alert_tv)
        val cancelIv = careAlertView.findViewById<ImageView>(R.id.cancel_iv)
        alertTv.text = careAlert.getAlertText()
        cancelIv.setOnClickListener {
            onDismissCareAlert(careAlertView, careAlert, it)
        }
        return careAlertView
    }

    /**
     * The view is always removed. The alert is moved to the dismissed list only when the schedule
     * still has alerts, and the header is hidden once none remain.
     */
    private fun onDismissCareAlert(careAlertView: View, careAlert: CareAlert, cancelIv: View) {
        // analytics
        trackHeaderEvent("dismiss_care_alert")

        removeCareAlertView(careAlertView)

        val alertList = presenter?.getSchedule()?.patientCareAlerts
        if(alertList!=null && alertList.isNotEmpty()) {
            dismissedCareAlerts.add(careAlert)
            presenter?.getSchedule()?.patientCareAlerts?.remove(careAlert)
            setCareAlertButtonVisible(true)
            if (presenter?.getSchedule()?.patientCareAlerts?.size == 0) {
                setCareAlertsVisible(false)
            }
        }
    }

    /**
     * Sets the name, starts the photo load and builds the demographics line, which bindPatientData
     * extends. The chart number is then passed to the presenter's saveNote.
     */
    private fun bindHeader(){
        val lastName = presenter?.getPatient()?.lastName
        val firstName = presenter?.getPatient()?.firstName
        val patientName = getString(R.string.patient_details_header_patient_name,
            lastName,
            firstName)
        setPatientName(patientName)

        val patientGender = getPatientGender()
        val patientPhotoUrl = "https://provider-portal.example/Services/api/patientphoto/${presenter?.getPatient()?.fhirResourceID}"
        loadPatientPhoto(patientPhotoUrl, patientGender)

        bindDemographics()
        bindPatientData()
        presenter?.let { it.saveNote(it.getPatient()?.chartNumber) }

    }

    private fun bindAdditionalDetails(){
        additionalDetailView?.let {
            presenter?.getSchedule()?.let{ schedule->
                it.setDialysisScheduleInfo(schedule)
            }}
    }

    private fun buildPhotoUrl(url: String): GlideUrl {
        val headers = GlideHeaders.getHeaders()
        return GlideUrl(url, headers)
    }

    /**
     * Glide shows a gender-based avatar until the authorised photo request completes, or if it
     * fails.
     */
    private fun loadPatientPhoto(url: String, gender: String) {
        patientPhoto?.let {imageView ->
            Glide
            .with(requireContext())
            .load(buildPhotoUrl(url))
            .apply(
                RequestOptions().placeholder(UiUtils.getGenderAvatar(requireContext(), gender))
            )
            .into(imageView)
        }
    }

    /**
     * The logged state is the state after the toggle: "on" when the panel is about to open.
     */
    private fun onMoreDetailsToggle() {
        analytics?.logEventWithState(
            "header",
            "details",
            "toggle",
            "more_details",
            if (isAdditionalDetailsExpanded()) "off" else "on"
        )
        if (isAdditionalDetailsExpanded()) {
            collapseMoreDetails()
        } else {
            expandMoreDetails()
        }
    }

    companion object {
        @JvmField
        val TAG: String = PatientDetailsFragment::class.java.name

        /**
         * The bundle becomes the fragment's arguments. It must not be null, because onAttach reads
         * it with requireArguments.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle?): PatientDetailsFragment {
            val fragment = PatientDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
