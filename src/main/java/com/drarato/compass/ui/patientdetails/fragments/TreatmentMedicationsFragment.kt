/*
 * Shows a patient's in-center medications as a two-column table inside a parent
 * MedicationDetailsFragment, which supplies the MedicationPresenter. onCreate reads the ids from
 * the arguments and attaches to the presenter, onCreateView inflates the binding and keeps the
 * container, and onViewCreated builds the table adapter and then requests the medications. The
 * presenter answers through the view callbacks: showHistoryTables fills the adapter and schedules
 * a one-shot global-layout pass. That pass caps the table's height to the available space. The
 * binding is cleared in onDestroyView, so later callbacks only touch views while a view exists.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.binding.MedicationsIncenterBinding
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.tableview.CategoryTableView
import com.drarato.compass.ui.custom.tableview.adapter.MinimalCornerAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.contracts.PatientHistoryView
import com.drarato.compass.ui.patientdetails.diagnoses.MedicationPresenter
import com.drarato.compass.ui.patientdetails.requests.DialysisLocation
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.resources.ResourceProviderFactory

class TreatmentMedicationsFragment :
    BaseFragment(),
    PatientHistoryView {
    /**
     * Both ids stay null until readArguments runs, and the medication request in onViewCreated is
     * skipped if either one is still null.
     */
    private var patientMasterId: String? = null
    private var careId: String? = null
    private var detailsPresenter: MedicationPresenter? = null
    private var binding: MedicationsIncenterBinding? = null
    /**
     * Assigned only in setupTable, so showHistoryTables must not run before a successful
     * initTable, or the lateinit access throws.
     */
    private lateinit var medicationCenterTableAdapter: MinimalCornerAdapter
    /**
     * Assigned only when onCreateView gets a non-null container; scheduleTableResize reads its
     * parent, so it needs that assignment to have happened.
     */
    private lateinit var fragmentParentView: ViewGroup

    @Suppress("UNUSED_PARAMETER")
    private fun readArguments() {
        arguments?.let { bundle ->
            patientMasterId = bundle.getString("patient_master_id")
            careId = bundle.getString("care_id")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getHeaderColumnWidth(): Int {
        // Raw pixel fallback used when no context is attached, so the header width is never left
        // unset.
        val WIDTH = 110
        return context?.resources?.getDimensionPixelSize(R.dimen.pd_treatment_table_header_column_width) ?: WIDTH
    }

    @Suppress("UNUSED_PARAMETER")
    private fun connectPresenter() {
        // The nullable cast yields null when there is no parent fragment, but a parent of any
        // other type makes the cast throw.
        val baseFragment = parentFragment as MedicationDetailsFragment?
        detailsPresenter = baseFragment?.getPrescriptionPresenter()
        detailsPresenter?.attachView(this)
        detailsPresenter?.resetTracker()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun setupTable(
        tableView: CategoryTableView,
        safeContext: Context,
    ) {
        // Lifts the table and its row-header list so they draw with shadows; the row header gets
        // the smaller margin_micro elevation.
        safeContext.resources?.let { ViewCompat.setElevation(tableView, it.getDimension(R.dimen.labs_monthly_table_elevation)) }
        safeContext.resources?.let { ViewCompat.setElevation(tableView.rowHeaderRecyclerView, it.getDimension(R.dimen.margin_micro)) }

        // Only columns 0 and 1 get fixed pixel widths, with wider values on tablets (table_350 and
        // table_200) than on phones (table_180 and table_90).
        val columnWidthMap: HashMap<Int, Int> = hashMapOf()
        if (isPhoneLayout) {
            NullSafety.ifAllNotNull(context) {
                columnWidthMap[0] = resources.getDimensionPixelOffset(R.dimen.table_180)
                columnWidthMap[1] = resources.getDimensionPixelOffset(R.dimen.table_90)
            }
        } else {
            NullSafety.ifAllNotNull(context) {
                columnWidthMap[0] = resources.getDimensionPixelOffset(R.dimen.table_350)
                columnWidthMap[1] = resources.getDimensionPixelOffset(R.dimen.table_200)
            }
        }

        // The same header width feeds both this size spec and setRowHeaderWidth below, so the
        // formatters and the row header column stay aligned.
        val tableSizeSpec = TableSizeSpec(1, 1, getHeaderColumnWidth(), columnWidthMap)

        val resourceProviderFactory = ResourceProviderFactory(safeContext)
        medicationCenterTableAdapter =
            MinimalCornerAdapter(
                context = safeContext,
                formatters =
                    Formatters(
                        tableSizeSpec = tableSizeSpec,
                        labsExpandableCellFormatter =
                            LabsExpandableCellFormatter(
                                safeContext,
                                resourceProviderFactory,
                                tableSizeSpec,
                                null,
                                null,
                            ),
                    ),
            )
        // The adapter must be set before initialize and before setRowHeaderWidth, which work on
        // the configured table.
        tableView.adapter = medicationCenterTableAdapter
        tableView.initialize()
        tableView.setRowHeaderWidth(getHeaderColumnWidth())
    }

    @Suppress("UNUSED_PARAMETER")
    private fun scheduleTableResize() {
        // Stops early when the view is gone, for example after onDestroyView, so no listener is
        // registered for a dead view.
        binding?.medicationTable ?: return

        // Asks for a fresh layout and new column widths before the height check, so the listener
        // measures the table with its new content.
        binding?.medicationTable?.forceLayout()
        binding?.medicationTable?.remeasureColumnsWidth()

        val layoutParams = binding?.medicationTable?.layoutParams

        // Registered on the container's parent, which is the space the table has to fit into.
        val listener =
            TableHeightListener(
                fragmentParentView.parent as ViewGroup,
                binding?.medicationTable!!,
                layoutParams,
                this,
            )
        (fragmentParentView.parent as ViewGroup)
            .viewTreeObserver
            .addOnGlobalLayoutListener(listener)
    }

    override fun hideProgress() {
        super.hideProgress()

        binding?.progressBar?.visibility = View.GONE
        binding?.medicationTable?.visibility = View.VISIBLE
    }

    /**
     * Despite its name, this hides both the spinner and the table and shows the no-records layout.
     */
    override fun showLoading() {
        binding?.progressBar?.visibility = View.GONE
        binding?.medicationTable?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.VISIBLE
    }

    @Suppress("UNUSED_PARAMETER")
    override fun showHistoryTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>,
    ) {
        binding?.medicationTable?.visibility = View.VISIBLE
        binding?.noRecordsLayout?.visibility = View.GONE

        // The adapter takes column headers first, then row headers, then the cell grid.
        medicationCenterTableAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)

        // Content size has changed, so the table height is checked again on the next layout pass.
        scheduleTableResize()
    }

    override fun hideHistoryTables() {
    }

    @Suppress("UNUSED_PARAMETER")
    override fun showMessage(iFrameUrl: String) {
    }

    override fun showNoHistory() {
    }

    @Suppress("UNUSED_PARAMETER")
    protected fun initTable(view: View) {
        // Made visible before setup so that it takes part in layout.
        binding?.medicationTable?.visibility = View.VISIBLE
        // Set up the table only once both the table view and the context are available.
        NullSafety.ifAllNotNull(binding?.medicationTable, context) { values ->
            setupTable(values[0] as CategoryTableView, values[1] as Context)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Screen size and orientation change the available height, so the cap is computed again.
        scheduleTableResize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        // Runs in onCreate, before any view exists, so presenter callbacks that arrive early only
        // hit null-safe binding calls.
        connectPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A null container leaves fragmentParentView unset; see the field's rule.
        container?.let { fragmentParentView = it }

        binding = MedicationsIncenterBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; every binding?. call after this point does nothing.
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initTable(view)

        NullSafety.ifAllNotNull(patientMasterId, careId) {
            // The in-center location code is sent as a string, together with the tablet flag, so
            // the presenter can shape the rows for the layout.
            detailsPresenter?.loadMedications(patientMasterId!!, DialysisLocation.InCenter.getCode().toString(), careId!!, isTabletLayout)
        }
    }

    override fun showProgress() {
        super.showProgress()
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.medicationTable?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.GONE
    }

    /**
     * One-shot global-layout listener that caps the table's height to its group's height. It keeps
     * the table's own LayoutParams instance, changes its height, then assigns it back so the table
     * lays out again.
     */
    private class TableHeightListener : ViewTreeObserver.OnGlobalLayoutListener {
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var table: CategoryTableView? = null

        private var group: ViewGroup? = null
        private var fragment: TreatmentMedicationsFragment? = null

        constructor(
            group: ViewGroup,
            table: CategoryTableView,
            layoutParams: ViewGroup.LayoutParams?,
            fragment: TreatmentMedicationsFragment,
        ) {
            this.group = group
            this.table = table
            this.layoutParams = layoutParams
            this.fragment = fragment
        }

        override fun onGlobalLayout() {
            // Unregisters itself first, so each scheduleTableResize call resizes exactly once
            // rather than on every later layout pass.
            group!!.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val table = table ?: return

            // For example, with a 1000 px group, a 600 px table becomes WRAP_CONTENT. A 1400 px
            // table becomes 1000 px minus the dimen_24dp size, say 952 px if that resolves to 48
            // px.
            if (table.height < group!!.height) {
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                val context = fragment?.context
                // With no context attached, the height stays as it was, though the params are
                // still reassigned below.
                if (context != null) layoutParams?.height = group!!.height - context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
            }

            // Assigning the LayoutParams again, even the same instance, makes the view request a
            // new layout so the new height applies.
            table.layoutParams = this.layoutParams
        }
    }

    companion object {
        private val TAG: String = TreatmentMedicationsFragment::class.java.name

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param patientMasterId Patient master id.
         * @param careId Care id.
         * @return A new instance of fragment TreatmentMedicationsFragment.
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String?,
            careId: String?,
        ): TreatmentMedicationsFragment {
            val fragment = TreatmentMedicationsFragment()
            val args = Bundle()
            // Null ids are stored as given, and onViewCreated then skips the medication request.
            args.putString("patient_master_id", patientMasterId)
            args.putString("care_id", careId)
            fragment.arguments = args
            return fragment
        }
    }
}
