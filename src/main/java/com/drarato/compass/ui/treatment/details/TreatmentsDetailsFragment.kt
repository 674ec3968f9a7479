/*
 * Shows a patient's treatment details as two tables, exams and vitals, filled by
 * TreatmentsDetailsPresenter. onCreate reads the patient id and modality from the arguments and
 * builds the presenter. onViewCreated then sets up both tables and asks the presenter to load
 * data. The presenter calls back through the TreatmentsDetailsView methods to fill each table,
 * hide one of them, or switch between progress, tables and the no-records layout. Cell clicks,
 * long clicks, vitals header clicks and row selections go back to the presenter. The binding is
 * nulled in onDestroyView, so every view access goes through safe calls.
 */
package com.drarato.compass.ui.treatment.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.TreatmentsDetailsBinding
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.SimpleTableViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.ShowMoreFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.CellEventListener
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory

class TreatmentsDetailsFragment : BaseSectionFragment(), CellEventListener, BaseTableAdapter.OnRowsSelectedListener,
    TreatmentsDetailsView {

    /**
     * Null until readArguments runs, and stays null if the arguments lack the key; loading is
     * skipped in that case.
     */
    private var patientMasterId: String? = null
    /**
     * Bundle.getInt returns 0 for a missing key, so this is non-null whenever arguments exist at
     * all.
     */
    private var modalityTypeId: Int? = null

    /**
     * Must be built in onCreate before onViewCreated, because setupVitalsTable hands it to
     * TableHeaderClickListener.
     */
    private lateinit var treatmentsDetailsPresenter: TreatmentsDetailsPresenter

    /**
     * Both adapters are assigned only inside the setup methods, which run only when the binding
     * table and context are non-null; the data and selection callbacks need them assigned first.
     */
    private lateinit var treatmentExamsTableViewAdapter: SimpleTableViewAdapter
    private lateinit var vitalsTableViewAdapter: SimpleTableViewAdapter

    private lateinit var tableListener: TableHeaderClickListener
    private var parentFragment: BaseFragment? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: TreatmentsDetailsBinding? = null

    /**
     * The keys must match the ones written in newInstance.
     */
    private fun readArguments() {
        arguments?.let {
            patientMasterId = it.getString("patient_master_id")
            modalityTypeId = it.getInt("modality_type_id")
        }
    }

    // Row header width of 110 dp, converted to pixels when a context is available
    private fun getDefaultRowHeaderWidth(): Int {
        val context = context ?: return 110
        return UiUtils.dpToPx(context, 110f).toInt()
    }

    private fun initPresenter() {
        // Built once per fragment instance; the presenter reports results back through this
        // fragment as its TreatmentsDetailsView.
        treatmentsDetailsPresenter = TreatmentsDetailsPresenter(
            context, this, PageLoadTracker("treatments details"),
            ApiEndpoints.getPatientTreatment(), SchedulerTransformers()
        )
    }

    /**
     * The table must be initialized before the adapter is attached. Unlike the vitals table, this
     * one gets no corner header formatter, header click listener or expanded state.
     */
    private fun setupExamsTable(safeTableView: CustomTableView, safeContext: Context) {
        safeTableView.initialize()
        safeContext.resources?.let { resources ->
            ViewCompat.setElevation(
                safeTableView,
                resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }
        safeContext.resources?.getDimension(R.dimen.margin_micro)?.let { elevation ->
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }

        // One level of column headers and one of row headers; the row header width matches the one
        // applied to the view at the end.
        val dimensions: TableSizeSpec = TableSizeSpec(
            columnHeaderLevel = 1, rowHeaderLevel = 1,
            rowHeaderWidth = getDefaultRowHeaderWidth()
        )
        // This fragment is passed as the formatter's listener, and the same instance is shared
        // with the expandable cell formatter.
        val showMoreFormatter = ShowMoreFormatter(this, false)

        val formatters: Formatters = Formatters(
            tableSizeSpec = dimensions,
            showMoreFormatter = showMoreFormatter,
            labsExpandableCellFormatter = LabsExpandableCellFormatter(
                safeContext, ResourceProviderFactory(safeContext),
                dimensions, null, showMoreFormatter
            )
        )

        // Assigned before setAdapter so the view and the field refer to the same adapter.
        treatmentExamsTableViewAdapter = SimpleTableViewAdapter(safeContext, formatters)
        safeTableView.setAdapter(treatmentExamsTableViewAdapter)
        safeTableView.setRowHeaderWidth(
            getDefaultRowHeaderWidth()
        )
    }

    /**
     * Same setup as the exams table, plus a corner header formatter that reports expand and
     * collapse to this fragment, header clicks routed to the presenter, and an adapter flagged
     * with setExpanded2(true).
     */
    private fun setupVitalsTable(safeTableView: CustomTableView, safeContext: Context) {
        safeTableView.initialize()
        safeContext.resources?.let { resources ->
            ViewCompat.setElevation(
                safeTableView,
                resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }
        safeContext.resources?.getDimension(R.dimen.margin_micro)?.let { elevation ->
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }

        val dimensions = TableSizeSpec(
            columnHeaderLevel = 1, rowHeaderLevel = 1,
            rowHeaderWidth = getDefaultRowHeaderWidth()
        )
        val showMoreFormatter = ShowMoreFormatter(this, false)
        // One resource provider is shared by the corner header and expandable cell formatters.
        val resourcesProvider = ResourceProviderFactory(safeContext)
        val formatters = Formatters(
            tableSizeSpec = dimensions,
            showMoreFormatter = showMoreFormatter,
            cornerHeaderFormatter = CornerHeaderFormatter(
                expandCollapseListener = this,
                resourcesProvider = resourcesProvider
            ),
            labsExpandableCellFormatter = LabsExpandableCellFormatter(
                safeContext, resourcesProvider,
                dimensions, null, showMoreFormatter
            )
        )

        vitalsTableViewAdapter = SimpleTableViewAdapter(safeContext, formatters)
        // Reads treatmentsDetailsPresenter, so onCreate must already have run.
        tableListener = TableHeaderClickListener(treatmentsDetailsPresenter)
        safeTableView.setTableViewListener(tableListener)
        vitalsTableViewAdapter.setExpanded2(true)
        safeTableView.setAdapter(vitalsTableViewAdapter)
        safeTableView.setRowHeaderWidth(
            getDefaultRowHeaderWidth()
        )
    }

    /**
     * Makes both tables visible, which undoes an earlier hideVitalsTable or hideExamsTable call,
     * so the presenter must hide a table after this call for the hide to stick.
     */
    override fun hideProgress() {
        super.hideProgress()
        binding?.examsTableView?.visibility = View.VISIBLE
        binding?.vitalsTableView?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
    }

    override fun setTableItems(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell?>?>
    ) {

        // The highlight flags are read from the presenter at the moment data arrives, so the
        // presenter must set showWeekDay and showUnits before calling this.
        treatmentExamsTableViewAdapter.setHighlightMultiLine(treatmentsDetailsPresenter.showWeekDay)
        treatmentExamsTableViewAdapter.setHighlightFirstRowOnly(treatmentsDetailsPresenter.showUnits)

        // The adapter takes column headers before row headers, the reverse of this method's
        // parameter order.
        treatmentExamsTableViewAdapter.setAllItems(
            columnHeaderList, rowHeaderList,
            cellValues
        )
        // Sizes the table from its height and width at the last layout pass, not from the new
        // data. Example: a table 800 px high on a 1920 px tall screen gets WRAP_CONTENT; at 1920
        // px or more it gets MATCH_PARENT. Width is compared with screen width the same way.
        binding?.examsTableView?.let { tableView ->
            val params = tableView.layoutParams
            if (tableView.height < UiUtils.getDisplayMetrics(activity).heightPixels) {
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            if (tableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
                params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            tableView.layoutParams = params
        }
    }

    /**
     * A click expands every row; a long click (onCellLongClick) collapses them.
     */
    override fun onCellClick() {
        treatmentsDetailsPresenter.expandAllRows()
    }

    /**
     * Hides both tables and the progress bar; showProgress hides noRecordsLayout again on the next
     * load.
     */
    override fun showNoData() {
        binding?.examsTableView?.visibility = View.GONE
        binding?.vitalsTableView?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.VISIBLE
    }

    /**
     * Each table is set up only when both its view and the context are available; otherwise its
     * adapter stays unassigned.
     */
    fun initTables(view: View) {
        binding?.examsTableView?.let { table ->
            context?.let { context ->
                setupExamsTable(table, context)
            }
        }

        binding?.vitalsTableView?.let { table ->
            context?.let { context ->
                setupVitalsTable(table, context)
            }
        }
    }

    fun setParentFragment(parentFragment: BaseFragment) {
        this.parentFragment = parentFragment
    }

    /**
     * The presenter is created here and its tracker reset before any view exists, so onViewCreated
     * can use it right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        initPresenter()
        treatmentsDetailsPresenter.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container.
        binding = TreatmentsDetailsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the presenter's visibility callbacks become no-ops until a new view is
        // created.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTables(view)
        // The modality check fails only when the fragment has no arguments, and only the patient
        // id is passed to the load.
        if (patientMasterId != null && modalityTypeId != null) {
            treatmentsDetailsPresenter.loadTreatmentDetails(true, patientMasterId!!)
        }
    }

    /**
     * Expects at least one column position. Only the first one is highlighted in the adapter, but
     * the whole list goes to the presenter.
     */
    override fun onRowsSelected(rowPosition: Int, columnPosition: MutableList<Int>) {
        val columnPos = columnPosition[0]

        vitalsTableViewAdapter.selectCell(rowPosition, columnPos)
        vitalsTableViewAdapter.refreshTable()
        // Both recycler views scroll to the top together so row headers stay aligned with their
        // cells.
        binding?.vitalsTableView?.rowHeaderRecyclerView?.scrollToPosition(0)
        binding?.vitalsTableView?.cellRecyclerView?.scrollToPosition(0)

        treatmentsDetailsPresenter.toggleCell(rowPosition, columnPosition)
    }

    override fun showProgress() {
        super.showProgress()

        // Shows only the progress bar until hideProgress shows the tables again.
        // noRecordsLayout is not restored there.
        binding?.examsTableView?.visibility = View.GONE
        binding?.vitalsTableView?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.noRecordsLayout?.visibility = View.GONE
    }

    /**
     * Hides only the vitals table; a later hideProgress shows it again.
     */
    override fun hideVitalsTable() {
        binding?.vitalsTableView?.visibility = View.GONE
    }

    override fun onCellLongClick() {
        treatmentsDetailsPresenter.collapseAllRows()
    }

    /**
     * Same sizing rules as setTableItems, but the vitals adapter gets no highlight flags.
     */
    override fun setVitalsItems(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell?>?>
    ) {
        vitalsTableViewAdapter.setAllItems(
            columnHeaderList, rowHeaderList,
            cellValues
        )
        binding?.vitalsTableView?.let { tableView ->
            val params = tableView.layoutParams
            if (tableView.height < UiUtils.getDisplayMetrics(activity).heightPixels) {
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            if (tableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
                params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            tableView.layoutParams = params
        }
    }

    /**
     * Hides only the exams table; a later hideProgress shows it again.
     */
    override fun hideExamsTable() {
        binding?.examsTableView?.visibility = View.GONE
    }

    companion object {
        /**
         * Fully qualified class name, computed once when the companion is initialized.
         */
        private val CLASS_NAME: String = TreatmentsDetailsFragment::class.java.name

        fun getClassName(): String {
            return CLASS_NAME
        }

        @JvmStatic
        fun newInstance(patientMasterId: String?, modalityTypeId: Int): TreatmentsDetailsFragment {
            val fragment: TreatmentsDetailsFragment = TreatmentsDetailsFragment()
            val args: Bundle = Bundle()
            args.putString("patient_master_id", patientMasterId)
            args.putInt("modality_type_id", modalityTypeId)
            fragment.arguments = args
            return fragment
        }
    }
}
