/*
 * Shows a patient's diagnoses as a table and lets the user resolve a diagnosis, change its onset
 * date or void it. newInstance stores the two ids as arguments, onCreate reads them and builds the
 * presenter, and onViewCreated sets up the table and asks the presenter to load rows for careId.
 * The presenter reports back through the TableDataView callbacks, which switch between the
 * progress bar, the table and the no-records layout. A tap on a row header opens a bottom sheet on
 * phones or a popup menu otherwise. The chosen action looks up the row's Diagnosis by index from
 * the presenter, opens a dialog, and passes the result back to the presenter.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.DiagnosisCategoriesBinding
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse
import com.drarato.compass.network.response.patientdetail.DiagnosisCategoriesResponse.Diagnosis
import com.drarato.compass.ui.custom.DatePickerDialogFragment
import com.drarato.compass.ui.custom.tableview.CategoryTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MenuFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.TableDataView
import com.drarato.compass.ui.patientdetails.dialogs.DiagnosisOptionsBottomSheet
import com.drarato.compass.ui.patientdetails.diagnoses.DiagnosisCategoriesPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.ResourceProviderFactory
import java.util.Date
import java.util.HashMap
import java.util.Calendar

class DiagnosisCategoriesFragment : PatientDetailBaseFragment(), TableDataView,
    BaseTableAdapter.OnRowHeaderClickListener, ResolveProblemListFragment.ResolveProblemListener {

    /**
     * Created in onCreate, so it is null before that, and every use goes through a safe call.
     */
    private var presenter: DiagnosisCategoriesPresenter? = null
    /**
     * Assigned only in setupTable; showTables does nothing to the table until then.
     */
    private var tableAdapter: CompassTableAdapter? = null
    /**
     * Valid from onCreateView until onDestroy sets it to null, so each view access uses a safe
     * call.
     */
    private var binding: DiagnosisCategoriesBinding? = null

    /**
     * Set in readArguments; if the argument bundle is absent these stay uninitialized.
     */
    private lateinit var patientMasterId: String
    private lateinit var careId: String

    /**
     * Kept so that onResume can dismiss a sheet that is still visible.
     */
    private var bottomSheet: DiagnosisOptionsBottomSheet? = null

    /****************************************** INIT ***********************************************/

    private fun initPresenter() {
        // Built in onCreate, where the fragment is attached, so the context passed here is the
        // host's.
        presenter = DiagnosisCategoriesPresenter(
            context, this,
            ApiEndpoints.getDiagnosisCategories(),
            ApiEndpoints.voidDiagnosis(), SchedulerTransformers(),
            PageLoadTracker("problems")
        )
        presenter?.resetTracker()
    }

    /**
     * @param safeContext if we got here context should not be null.
     */
    private fun setupTable(tableView: CategoryTableView, safeContext: Context) {

        // The whole table and its row-header list each get their own elevation from dimension
        // resources.
        val defaultElevation =
            safeContext.resources?.getDimension(R.dimen.labs_monthly_table_elevation)
        if (defaultElevation != null) ViewCompat.setElevation(tableView, defaultElevation)

        val rowHeaderElevation =
            safeContext.resources?.getDimension(R.dimen.margin_micro)

        if (rowHeaderElevation != null) ViewCompat.setElevation(tableView.getRowHeaderRecyclerView(), rowHeaderElevation)

        // Column width
        val columnWidths = HashMap<Int, Int>()
        // Phone and larger layouts use the same first-column width and differ only in the second
        // column's dimension resource.
        if(isPhoneLayout) {
            columnWidths[0] =
                resources.getDimensionPixelOffset(R.dimen.table_90)
            columnWidths[1] =
                resources.getDimensionPixelOffset(R.dimen.table_125)
        } else {
            columnWidths[0] =
                resources.getDimensionPixelOffset(R.dimen.table_90)
            columnWidths[1] =
                resources.getDimensionPixelOffset(R.dimen.table_130)
        }

        val resourceProvider = ResourceProviderFactory(safeContext)

        // Shares the same row-header width that is applied to the table view at the end of this
        // method, so the formatters and the view agree.
        val tableSizeSpec = TableSizeSpec(
            1,
            1,
            this.getRowHeaderWidth(),
            columnWidths
        )

        val menuFormatter = MenuFormatter(this@DiagnosisCategoriesFragment)

        val cornerHeaderFormatter =
            CornerHeaderFormatter(resourcesProvider = resourceProvider)

        val dataCellFormatter = LabsExpandableCellFormatter(
            safeContext, resourceProvider, tableSizeSpec, null, null
        )

        val formatters = Formatters(
            tableSizeSpec = tableSizeSpec,
            cornerHeaderFormatter = cornerHeaderFormatter,
            menuFormatter = menuFormatter,
            labsExpandableCellFormatter = dataCellFormatter
        )

        // The adapter is created after all formatters, because it receives them only through this
        // constructor.
        tableAdapter = CompassTableAdapter(safeContext, formatters)
        tableView.initialize()
        tableView.setAdapter(tableAdapter)
        tableAdapter?.setHeaderRule(20)
        tableView.setRowHeaderWidth(this.getRowHeaderWidth())
    }

    /**
     * Reads arguments and set the fragment with necessary information
     */
    private fun readArguments() {
        val arguments = arguments
        if (arguments != null) {
            // A missing key gives an empty string, so later presenter calls get "" rather than
            // null.
            this.patientMasterId = arguments.getString("patient_master_id") ?: ""
            this.careId = arguments.getString("patient_care_id") ?: ""
        }
    }

    //Derived Constants

    private fun getRowHeaderWidth(): Int =
        this.context?.let {
            if (isPhoneLayout) {
                it.resources.getDimensionPixelSize(R.dimen.table_180)
            } else {
                it.resources.getDimensionPixelSize(R.dimen.table_250)
            }
        } ?: 110

    /********************************** ICD-10 ACTIONS ************************************/

    /**
     * Determine what happens when an item is clicked in the popup menu.
     *
     * @param rowNumber index of the clicked row header
     */
    private fun onMenuItemSelected(
        fragment: DiagnosisCategoriesFragment,
        rowNumber: Int,
        item: MenuItem
    ): Boolean {

        // A false return for unknown ids tells PopupMenu that the click was not handled here.
        var processed = true
        when (item.itemId) {
            R.id.menu_resolve -> fragment.resolveProblem(rowNumber)
            R.id.menu_edit -> fragment.editOnsetDate(rowNumber)
            R.id.menu_delete -> fragment.deleteProblem(rowNumber)
            else -> processed = false
        }

        return processed
    }

    /**
     * Fills the map the date picker uses to preselect a day: the row's onset date if present,
     * otherwise today. The month comes from Calendar, so it is zero-based (0 to 11).
     */
    private fun setDefaultPickerDate(defaultPickerDate: HashMap<String, Int>, dateValue: String?) {
        val date: Date = if (dateValue != null)
            DateUtils.parseDate(dateValue, null)
        else Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        defaultPickerDate["year"] = calendar.get(Calendar.YEAR)
        defaultPickerDate["month"] = calendar.get(Calendar.MONTH)
        defaultPickerDate["day"] = calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Called when user selects date from picker dialog.
     */
    private fun onOnsetDateSelected(
        defaultPickerDate: HashMap<String, Int>,
        fragment: DiagnosisCategoriesFragment,
        row: DiagnosisCategoriesResponse.Diagnosis,
        year: Int,
        month: Int,
        day: Int
    ) {
        defaultPickerDate["year"] = year
        // The picker reports months one-based while Calendar uses zero-based months; for example,
        // a picked month of 3 is stored as 2, so reopening the picker preselects the same month.
        defaultPickerDate["month"] = month - 1 // Java and UI apply months differently
        defaultPickerDate["day"] = day

        // This string keeps the picker's one-based month unpadded and is converted to the
        // YEAR_MONTH_DATE pattern before the presenter sends it.
        val recordedDate = "$year-$month-$day"
        val preparedDate = DateUtils.reformatDate(recordedDate, DateUtils.DatePattern.YEAR_MONTH_DATE)
        // The row was captured when the picker opened, so its id, code, description and
        // editability are sent with the new date.
        fragment.presenter?.editOnsetDate(
            fragment.careId,
            fragment.patientMasterId,
            row.diagnosisFhirResourceId,
            row.icd10Code,
            row.diagnosisDescription,
            preparedDate,
            row.isEditable
        )

        AnalyticsTracker.instance.logEvent(
            "tabs",
            "details",
            "button",
            "edit_onset_date")
    }

    /****************************** LIFECYCLE ****************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be read before the presenter exists, since loading depends on careId.
        readArguments()
        initPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching, so the returned root is added to the container by the
        // fragment framework.
        binding = DiagnosisCategoriesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter before the binding is dropped.
        presenter?.release()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Dismisses a bottom sheet left open across a pause, then reloads the table so it reflects
        // any changes.
        this.bottomSheet?.let {
            if (it.isVisible) it.dismiss()
        }
        onTimeout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // First load after the table and adapter are set up in initViews.
        presenter?.loadDiagnosisCategories(careId)
    }

    /**************** RowHeaderClickListener ********************************************/

    /**
     * Method fired when user taps to cell of table view's rowHeaderRecyclerView.
     */
    override fun onRowHeaderClick(view: View, rowNumber: Int) {
        if (isPhoneLayout) {
            // On phones the options show in a bottom sheet, created for this row and stored so
            // that onResume can dismiss it.
            val sheet = DiagnosisOptionsBottomSheet.newInstance(rowNumber, this)
            bottomSheet = sheet
            // The sheet is stored even when canShowUi() is false, but it is shown only when the
            // check passes.
            if (canShowUi()) {
                sheet.show(
                    requireActivity().supportFragmentManager,
                    DiagnosisOptionsBottomSheet::class.java.canonicalName
                )
            }
        } else {
            // Otherwise a PopupMenu is anchored to the tapped header view; it is shown after its
            // click listener is set, and not at all without a context.
            val menu = context?.let { PopupMenu(it, view) }
            menu?.inflate(R.menu.resolve_problem_menu)
            menu?.setOnMenuItemClickListener { item ->
                onMenuItemSelected(this@DiagnosisCategoriesFragment, rowNumber, item)
            }.also { menu?.show() }
        }
    }

    /********************** DiagnosisCategoriesTableView, a.k.a. TableView Interface *******************************/

    override fun hideLoading() {
        // Hides both the spinner and the table and shows the no-records layout, so it also serves
        // as the empty and error state.
        binding?.progressBar?.visibility = View.GONE
        binding?.diagnosisTableView?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.VISIBLE
    }

    /**
     * Used when loading finishes with data; the no-records layout is left as it was.
     */
    override fun hideProgress() {
        binding?.progressBar?.visibility = View.GONE
        binding?.diagnosisTableView?.visibility = View.VISIBLE
    }

    override fun showTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        binding?.diagnosisTableView?.visibility = View.VISIBLE
        binding?.noRecordsLayout?.visibility = View.GONE
        // Column headers go first and row headers second, an order that differs from this method's
        // own parameter order.
        tableAdapter?.setAllItems(columnHeaderList, rowHeaderList, cellValues)
    }

    override fun showErrorMessage(error: String?) {
        // After the base class reports the error, the no-records layout is shown in place of the
        // table.
        super.showErrorMessage(error)
        binding?.diagnosisTableView?.visibility = View.GONE
        hideLoading()
    }

    override fun showProgress() {
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.diagnosisTableView?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.GONE
    }

    /**
     * Called on resume and after a problem is resolved; each call reloads the whole table for
     * careId.
     */
    override fun onTimeout() {
        presenter?.loadDiagnosisCategories(careId)
    }

    protected fun initViews(view: View) {
        binding?.diagnosisTableView?.visibility = View.VISIBLE
        val context = this.context

        val tableView = binding?.diagnosisTableView
        // Setup is skipped when either the binding or the context is missing, and the adapter then
        // stays null.
        if (tableView != null && context != null) {
            setupTable(tableView, context)
        }
    }

    /*************************** ResolveProblemDialog.ResolveProblemListener **************************************/

    fun resolveProblem(rowNumber: Int) {
        // Looks up the row's Diagnosis by the same index the table uses, and passes the row's
        // codes, onset date and the patient ids to the resolve dialog.
        val row = presenter?.getItem(rowNumber) as Diagnosis
        val transaction = activity?.supportFragmentManager?.beginTransaction() ?: return
        val factory = ResolveProblemListFragment.Factory
        val dialog = factory.create(
            this,
            row.icd10Code,
            row.diagnosisDescription,
            row.diagnosisFhirResourceId,
            row.onsetDate,
            careId,
            patientMasterId
        )
        dialog.isCancelable = true
        // commitAllowingStateLoss lets the dialog be added even after the state is saved, though
        // then it may not be restored.
        transaction.add(dialog, factory.getClassName()).commitAllowingStateLoss()
    }

    override fun onProblemResolved() {
        // Reloads the table so the resolved diagnosis is reflected.
        this.onTimeout()
    }

    /**************** PAGE ACTION (editOnsetDate, delete, etc...) ****************************************/

    fun editOnsetDate(rowNumber: Int) {
        val row = presenter?.getItem(rowNumber) as Diagnosis
        // This same map is read by the picker and captured by the listener below, which writes the
        // chosen date back into it.
        val defaultPickerDate: HashMap<String, Int> = HashMap()
        this.setDefaultPickerDate(defaultPickerDate, row.onsetDate)

        // Today's date is passed in two positions, alongside the preselected onset date.
        val datePickerDialogFragment = DatePickerDialogFragment.newInstance(
            false,
            DateUtils.getTodayMonthDateYear(),
            defaultPickerDate,
            DateUtils.getTodayMonthDateYear()
        )

        datePickerDialogFragment.setListener { year, month, day ->
            onOnsetDateSelected(
                defaultPickerDate,
                this@DiagnosisCategoriesFragment,
                row,
                year,
                month,
                day
            )
        }

        context?.let {
            // Shows the picker through the activity's fragment manager, which depends on the
            // context being a FragmentActivity.
            datePickerDialogFragment.show(
                (it as FragmentActivity).supportFragmentManager,
                DatePickerDialogFragment.TAG
            )
        }
    }

    fun deleteProblem(rowNumber: Int) {
        // The row is captured now, so a confirmed void sends the values from when the dialog
        // opened.
        val row = presenter?.getItem(rowNumber) as Diagnosis
        activity?.supportFragmentManager?.beginTransaction()?.also { transaction ->
            val dialog = VoidProblemDialogFragment.newInstance(
                row.icd10Code,
                row.diagnosisDescription
            )
            dialog.setOnVoidProblemDialogActionListener(object :
                VoidProblemDialogFragment.OnVoidProblemDialogActionListener {
                // Runs only when the user confirms the void. It sends the row's identifiers and
                // current onset date to the presenter, then logs the action.
                override fun onDeleteClicked() {
                    presenter?.voidProblem(
                        careId,
                        patientMasterId,
                        row.diagnosisFhirResourceId,
                        row.icd10Code,
                        row.diagnosisDescription,
                        row.onsetDate,
                        row.isEditable
                    )

                    AnalyticsTracker.instance.logEvent(
                        "tabs",
                        "details",
                        "button",
                        "void_problem")
                }
            })
            dialog.isCancelable = true
            transaction.add(dialog, VoidProblemDialogFragment.tag).commitAllowingStateLoss()
        }
    }

    companion object {

        private val TAG: String = DiagnosisCategoriesFragment::class.java.name

        val tag: String
            get() = TAG

        @JvmStatic
        fun newInstance(patientMasterId: String?, patientCareId: String?): DiagnosisCategoriesFragment {
            val bundle = Bundle()
            bundle.putString("patient_master_id", patientMasterId)
            bundle.putString("patient_care_id", patientCareId)
            return DiagnosisCategoriesFragment().apply {
                arguments = bundle
            }
        }
    }

}
