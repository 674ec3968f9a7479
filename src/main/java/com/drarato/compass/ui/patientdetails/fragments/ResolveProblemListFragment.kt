/*
 * Shows a dialog that marks a diagnosis as resolved on a chosen date. Factory.create stores the
 * listener in the companion and the diagnosis fields in the arguments. onCreate copies the
 * arguments into fields, builds the presenter and sets the resolved date to today. onViewCreated
 * wires the three clickable views and fills in the diagnosis label and today's date. Tapping the
 * date field opens a DatePickerDialogFragment, whose result goes through onDatePicked into
 * defaultPickerDate and resolvedDate. The resolve button passes those fields to the presenter,
 * logs an analytics event and dismisses the dialog. The width follows the same tablet and phone
 * rules on resume and on configuration change.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.ResolveProblemListDialogBinding
import com.drarato.compass.ui.custom.DatePickerDialogFragment
import com.drarato.compass.ui.patientdetails.diagnoses.ResolveProblemPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils

class ResolveProblemListFragment : DialogFragment(), View.OnClickListener {

    /**
     * Created in onCreate. The resolve button hands it the request built from the fields below.
     */
    private var presenter: ResolveProblemPresenter? = null
    private var binding: ResolveProblemListDialogBinding? = null

    /**
     * Copied from the arguments by loadArguments, under the keys that create writes; any of them
     * may be null.
     */
    private var icd10Code: String? = null
    private var dialogDescription: String? = null
    private var episodeOfCareFhirIdList: String? = null
    private var onsetDate: String? = null
    private var episodeOfCare: String? = null
    private var patientMasterId: String? = null

    /**
     * Holds the last picked date under the keys year, month and day, with month stored one lower
     * than picked. It is passed to the picker each time the picker opens.
     */
    private val defaultPickerDate: HashMap<String, Int> = HashMap()
    /**
     * The date sent with the resolve request. It defaults to today in onCreate and is replaced by
     * each pick.
     */
    private var resolvedDate: String? = null
    /**
     * Passed unchanged to resolveProblem; nothing in this class changes it.
     */
    private var resolvedFlag: Boolean? = true

    /*
   |--------------------------------------------------------------------------
   | RESOLVE PROBLEM CALLBACK
   |--------------------------------------------------------------------------
   |
   | Listener handed in by the caller and kept by the companion.
   |
    */
    interface ResolveProblemListener {
        fun onProblemResolved()
    }

    /*
   |--------------------------------------------------------------------------
   | STATIC FACTORY STORAGE
   |--------------------------------------------------------------------------
   |
   | Holds the listener and the class name and builds new dialog instances.
   |
    */
    companion object Factory {
        private val className = ResolveProblemListFragment::class.java.name
        /**
         * Lives in the companion, so all instances share it and it outlives any single dialog.
         * Each create call replaces it.
         */
        private var listener: ResolveProblemListener? = null

        fun create(
            resolveProblemListener: ResolveProblemListener,
            icd10Code: String?,
            dialogDescription: String?,
            episodeOfCareFhirIds: String?,
            onsetDate: String?,
            episodeOfCare: String?,
            patientMasterId: String?
        ): ResolveProblemListFragment {
            createStaticListener(resolveProblemListener)
            return ResolveProblemListFragment().apply {
                val dialogArgs = Bundle()
                // These keys must match the ones read in loadArguments.
                dialogArgs.putString("icd10_code", icd10Code)
                dialogArgs.putString("dialog_desc", dialogDescription)
                dialogArgs.putString("dialog_episodeofcare_fhirid_list", episodeOfCareFhirIds)
                dialogArgs.putString("onset_date", onsetDate)
                dialogArgs.putString("episode_of_care", episodeOfCare)
                dialogArgs.putString("patient_master_id", patientMasterId)
                arguments = dialogArgs
            }
        }

        fun getListener(): ResolveProblemListener? {
            return listener
        }

        fun getClassName(): String {
            return className
        }

        fun createStaticListener(resolveProblemListener: ResolveProblemListener?) {
            listener = resolveProblemListener
        }
    }

    private fun loadArguments() {
        // With no arguments, every field stays null, and the resolve button then skips the
        // presenter call.
        arguments?.let {
            icd10Code = it.getString("icd10_code")
            dialogDescription = it.getString("dialog_desc")
            episodeOfCareFhirIdList = it.getString("dialog_episodeofcare_fhirid_list")
            onsetDate = it.getString("onset_date")
            episodeOfCare = it.getString("episode_of_care")
            patientMasterId = it.getString("patient_master_id")
        }
    }

    /*
       |--------------------------------------------------------------------------
       | DIALOG WIDTH HANDLER
       |--------------------------------------------------------------------------
       |
       | Tablets get a fixed width, phones a width relative to the screen.
       |
       */
    private fun applyDialogWidth() {
        // Does nothing while the fragment has no context.
        context?.let { safeContext ->
            when {
                UiUtils.isTablet(safeContext) ->
                    applyFixedWidth()

                else ->
                    applyScreenWidth()
            }
        }
    }

    /*
   |--------------------------------------------------------------------------
   | PHONE WIDTH HANDLER
   |--------------------------------------------------------------------------
   |
   | Dialog width is 90% of the screen width.
   |
    */
    private fun applyScreenWidth() {

        // Needs both the window attributes and the context. filterNotNull drops nulls, so a size
        // of 2 means both are present and the casts below match their positions.
        listOf(
            dialog?.window?.attributes,
            context
        ).filterNotNull().takeIf { it.size == 2 }?.let { values ->

            @Suppress("UNCHECKED_CAST")
            val attributes =
                values[0] as WindowManager.LayoutParams

            val safeContext =
                values[1] as android.content.Context

            val displayMetrics =
                UiUtils.getDisplayMetrics(safeContext)

            // For example, a display 720 pixels wide gives a dialog 648 pixels wide.
            attributes.width =
                (displayMetrics.widthPixels * 0.9).toInt()

            // Writing the attributes back to the window is what applies the new width.
            dialog?.window
                ?.attributes = attributes
        }
    }

    private fun setConfirmEnabled(enabled: Boolean) {
        binding?.resolveButton?.isEnabled = enabled
    }

    /*
   |--------------------------------------------------------------------------
   | TABLET FIXED WIDTH HANDLER
   |--------------------------------------------------------------------------
   |
   | Dialog width is fixed at 460dp.
   |
    */
    private fun applyFixedWidth() {

        listOf(
            dialog?.window?.attributes,
            context
        ).filterNotNull().takeIf { it.size == 2 }?.let { values ->

            @Suppress("UNCHECKED_CAST")
            val attributes =
                values[0] as WindowManager.LayoutParams

            val context =
                values[1] as android.content.Context

            // 460 is passed as dp to UiUtils.dpToPx and the result is cut down to whole pixels.
            attributes.width =
                UiUtils.dpToPx(
                    context,
                    460f
                ).toInt()

            dialog?.window
                ?.attributes = attributes
        }
    }

    private fun initPresenter() {
        // Built once per onCreate with the resolve endpoint and a page-load tracker labelled
        // problems, and the tracker is reset right after.
        presenter = ResolveProblemPresenter(
            context,
            ApiEndpoints.resolveDiagnosis(),
            SchedulerTransformers(),
            PageLoadTracker("problems")
        )
        presenter?.resetTracker()
    }

    private fun showDatePicker() {
        // Receives the onset date, the last picked date parts and the current resolvedDate.
        val datePickerFragment =
            DatePickerDialogFragment.newInstance(
                true,
                onsetDate,
                defaultPickerDate,
                resolvedDate
            )

        // Each pick comes back through onDatePicked.
        datePickerFragment.setListener { year, month, day ->
            onDatePicked(year, month, day)
        }

        context?.let {
            // The context is cast to FragmentActivity, so the host must be one, and the picker is
            // shown with the activity's fragment manager. With no context, the picker is not
            // shown.
            datePickerFragment.show((it as FragmentActivity).supportFragmentManager, DatePickerDialogFragment.TAG)
        }
    }

    private fun onDatePicked(year: Int, month: Int, day: Int) {
        defaultPickerDate["year"] = year
        // The month is stored one lower, while resolvedDate below keeps it as received. For
        // example, a pick of month 3 stores 2 here.
        defaultPickerDate["month"] = month - 1
        defaultPickerDate["day"] = day

        // There is no zero padding, so day 7 stays 7. The date field then shows this string in
        // place of the month-first text set in onViewCreated.
        this.resolvedDate = "$year-$month-$day"
        binding?.resolveDateEt?.setText(resolvedDate)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Dismissing directly sends no request and no analytics event.
            R.id.btn_resolve_problem_cancel -> dialog?.dismiss()

            R.id.btn_resolve_problem_resolve -> {
                // These are mutable properties, so the null check cannot smart-cast them and !! is
                // used. If either is null, no request is made.
                if (episodeOfCare != null && patientMasterId != null) {
                    presenter?.resolveProblem(
                        episodeOfCare!!,
                        patientMasterId!!,
                        resolvedDate,
                        episodeOfCareFhirIdList,
                        icd10Code,
                        dialogDescription,
                        onsetDate,
                        resolvedFlag
                    )
                }

                // The analytics event and the dismissal happen whether or not a request was sent.
                val analyticsTracker = AnalyticsTracker.instance
                analyticsTracker.logEvent(
                    "tabs",
                    "details",
                    "button",
                    "resolve_diagnosis"
                )
                dialog?.dismiss()
            }

            // Tapping the date field opens the picker.
            R.id.resolve_date_et -> showDatePicker()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyDialogWidth()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be loaded here, before onViewCreated and the click handlers read the
        // fields.
        loadArguments()
        initPresenter()
        // Uses the year-month-date pattern, while onViewCreated shows today month-first. The shown
        // text and the value sent differ in format until a date is picked.
        resolvedDate = DateUtils.reformatDate(DateUtils.getTodayShortDate(), DateUtils.DatePattern.YEAR_MONTH_DATE)
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Kept in a field so the click handlers and setConfirmEnabled can reach the views. Every
        // use goes through ?., so the calls do nothing while it is null.
        binding = ResolveProblemListDialogBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onResume() {
        // The dialog window exists by onResume, so the width is applied here as well as on
        // configuration changes.
        applyDialogWidth()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.cancelButton?.setOnClickListener(this)
        binding?.resolveButton?.setOnClickListener(this)
        binding?.resolveDateEt?.setOnClickListener(this)
        // The resolve button is enabled as soon as the view exists, so resolving works with the
        // default date alone.
        setConfirmEnabled(true)
        // The label is filled only when both the code and the description are present, and the
        // format string takes them in that order.
        if (icd10Code != null && dialogDescription != null) {
            binding?.selectedDiagnosisTv?.let { tv ->

                val value =
                    requireContext().getString(
                        R.string.resolve_problem_selected_diagnosis
                    )

                tv.text = String.format(value, icd10Code, dialogDescription)
            }
        }
        binding?.resolveDateEt?.setText(DateUtils.reformatDate(DateUtils.getTodayShortDate(), DateUtils.DatePattern.MONTH_DATE_YEAR))
    }
}
