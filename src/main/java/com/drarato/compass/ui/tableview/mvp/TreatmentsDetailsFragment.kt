/*
 * Shows a patient's PD treatments as a scrollable table and acts as the view that
 * TreatmentsDetailsPresenter drives. onCreate reads the patient id and builds the presenter.
 * onViewCreated sets up the table adapter and, when an id exists, starts the load. The presenter
 * then calls showProgress, hideProgress, showTable, showEmptyMessage or release to switch between
 * the progress bar, the table and the no-records layout. A cell tap goes to the presenter's
 * toggleCell, which redraws through showTable, and a comment tap opens an information dialog.
 * After every table fill or configuration change, a one-shot layout listener fits the table's
 * height to its parent's parent.
 */
package com.drarato.compass.ui.tableview.mvp

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.PdTreatmentsDetailsBinding
import com.drarato.compass.ui.custom.tableview.CategoryTableView
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.WideColumnCornerViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetail.hhdtreatments.mvp.ViewPagerView
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.ResourceProviderFactory

class TreatmentsDetailsFragment : BaseSectionFragment(), BaseTableAdapter.OnRowsSelectedListener,
    ViewPagerView, BaseTableAdapter.OnTextSelectedListener {

    /**
     * Nulled in onDestroyView, so every use goes through ?. and does nothing while no view exists.
     */
    private var binding: PdTreatmentsDetailsBinding? = null
    /**
     * Assigned only in setupTableView, so showTable and onRowsSelected need initTableView to have
     * found both a binding and a context first.
     */
    private lateinit var tableViewAdapter: WideColumnCornerViewAdapter
    private var patientMasterId: String? = null
    private lateinit var treatmentsDetailsPresenter: TreatmentsDetailsPresenter
    /**
     * Assigned only when onCreateView receives a non-null container; adjustTableHeight reads its
     * parent, so it relies on that assignment having happened.
     */
    private lateinit var fragmentParentView: ViewGroup

    companion object {
        val className: String = TreatmentsDetailsFragment::class.java.name

        @JvmStatic
        fun newInstance(patientMasterId: String?, orgId: Int = 0) =
            TreatmentsDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("patient_master_id", patientMasterId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // patientMasterId stays null when there are no arguments or no key, and onViewCreated then
        // skips the load.
        readArguments()
        // The presenter is lateinit, so it has to be built here, before resetTracker and before
        // onViewCreated starts the load.
        initPresenter()
        treatmentsDetailsPresenter.resetTracker()
    }

    private fun readArguments() {
        val args = arguments
        if (args != null) {
            patientMasterId = args.getString("patient_master_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        if (container != null) {
            fragmentParentView = container
        }

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = PdTreatmentsDetailsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Setup is skipped when the binding or context is missing, which leaves tableViewAdapter
     * uninitialized.
     */
    protected fun initTableView(view: View) {
        val tableView = binding?.tableView
        val safeContext = context

        if (tableView != null && safeContext != null) {
            setupTableView(tableView, safeContext)
        }
    }

    private fun setupTableView(tableView: CustomTableView, safeContext: Context) {
        // initialize runs before any elevation, width or adapter is applied to the table.
        tableView.initialize()

        val safeResources = safeContext.resources
        if (safeResources != null) {
            ViewCompat.setElevation(
                tableView,
                safeResources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }
        // The row header list gets its own elevation from margin_micro, separate from the table's.
        val rowHeaderElevation = safeContext.resources?.getDimension(R.dimen.margin_micro)
        if (rowHeaderElevation != null) {
            ViewCompat.setElevation(tableView.rowHeaderRecyclerView, rowHeaderElevation)
        }

        val rowHeaderWidth = getTableHeaderColumnWidth()
        // The same spec object goes to both the expandable formatter and Formatters, so both work
        // from the same row header width.
        val tableSizeSpec = TableSizeSpec(1, 1, rowHeaderWidth)

        // Receives the fragment, which implements both selection listeners that the table reports
        // to.
        val commentResolver = CommentResolver(this)
        val expandableCellFormatter =
            LabsExpandableCellFormatter(safeContext, ResourceProviderFactory(safeContext), tableSizeSpec, commentResolver, null)

        val formatters = Formatters(
            tableSizeSpec = tableSizeSpec,
            commentFormatter = commentResolver,
            labsExpandableCellFormatter = expandableCellFormatter
        )

        tableViewAdapter = WideColumnCornerViewAdapter(safeContext, formatters)
        tableView.adapter = tableViewAdapter
        // The table header uses the same width as the size spec, so headers and formatted cells
        // line up.
        tableView.setRowHeaderWidth(getTableHeaderColumnWidth())
    }

    private fun getTableHeaderColumnWidth(): Int {
        // Returns 110 raw pixels when there is no context; the resource value is already converted
        // to pixels.
        return context?.resources?.getDimensionPixelSize(R.dimen.pd_treatment_table_header_column_width) ?: 110
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustTableHeight()
    }

    /**
     * Each call first resets the height to wrap content and then registers a new listener, which
     * measures the table on the next layout pass.
     */
    private fun adjustTableHeight() {
        val tableView = binding?.tableView
        if (tableView != null) {
            tableView.forceLayout()
            val tableLayoutParams = tableView.layoutParams
            // Back to wrap content so the listener reads the table's full height, not an earlier cap.
            tableLayoutParams?.let {
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                tableView.layoutParams = it
            }
            // The container's parent supplies the height the table is fitted against.
            val viewGroup = fragmentParentView.parent as ViewGroup
            viewGroup.viewTreeObserver.addOnGlobalLayoutListener(
                TableHeightListener(
                    viewGroup,
                    tableView,
                    tableLayoutParams,
                    this
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTableView(view)
        // true asks the presenter for a forced refresh on every view creation.
        if (patientMasterId != null) {
            treatmentsDetailsPresenter.loadTreatments(true, patientMasterId!!)
        }
    }

    private fun initPresenter() {
        treatmentsDetailsPresenter = TreatmentsDetailsPresenter(
            context, this, PageLoadTracker("treatments details"),
            ApiEndpoints.getPdTreatments(),
            SchedulerTransformers()
        )
    }

    /**
     * Hides the progress bar and reveals the table that showProgress hid.
     */
    override fun hideProgress() {
        super.hideProgress()
        binding?.progressBar?.visibility = View.GONE
        binding?.tableView?.visibility = View.VISIBLE
    }

    /**
     * Swaps the progress bar and table for the no-records layout; this is the path for failures
     * and empty data.
     */
    override fun release() {
        binding?.progressBar?.visibility = View.GONE
        binding?.tableView?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.VISIBLE
    }

    override fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        // The highlight mode is set before the items, so the new rows are drawn with it.
        tableViewAdapter.setHighlightMultiLine(treatmentsDetailsPresenter.isShowWeekDay)
        tableViewAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)
        binding?.tableView?.setLoaded(true)
        // New rows change the table's height, so the fit runs again after every fill, including
        // redraws from toggleCell.
        adjustTableHeight()
    }

    /**
     * Only the table is hidden here; the no-records layout keeps whatever visibility it had.
     */
    override fun showEmptyMessage() {
        binding?.tableView?.visibility = View.GONE
    }

    override fun onTextSelected(comment: String) {
        val activity = activity
        if (activity != null) {
            // The dialog is shown through the activity's fragment manager, and the back button or
            // an outside tap can dismiss it.
            val ft = activity.supportFragmentManager.beginTransaction()
            val alertDialogFragment = InformationDialogFragment.newInstance(comment)
            alertDialogFragment.isCancelable = true
            alertDialogFragment.show(ft, InformationDialogFragment.getTag())
        }
    }

    /**
     * columnPosition[0] is the column; a second element, when present, picks a child cell inside
     * the presenter. Both lists scroll to the top before toggleCell, which ends in showTable.
     */
    override fun onRowsSelected(rowPosition: Int, columnPosition: MutableList<Int>) {
        tableViewAdapter.selectCell(rowPosition, columnPosition[0])
        tableViewAdapter.refreshTable()
        binding?.tableView?.rowHeaderRecyclerView?.scrollToPosition(0)
        binding?.tableView?.cellRecyclerView?.scrollToPosition(0)
        treatmentsDetailsPresenter.toggleCell(rowPosition, columnPosition)
    }

    override fun showProgress() {
        super.showProgress()
        // Stays this way until hideProgress or release changes it.
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.tableView?.visibility = View.GONE
    }

    /**
     * Takes the fragment as "context" only to reach resources at layout time; the layout params
     * object is the one the table already holds.
     */
    class TableHeightListener(
        private val viewGroup: ViewGroup,
        private val tableView: CategoryTableView,
        private val tableLayoutParams: ViewGroup.LayoutParams?,
        private val context: TreatmentsDetailsFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {

            // Removing itself first makes each registration run once, even though the height
            // change below triggers another layout.
            viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            // Example: with a 900 px parent, a 600 px table stays wrap content, while a 1200 px
            // table is capped at 900 px minus 24 dp.
            if (tableView.height < viewGroup.height) {
                tableLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {

                val safeContext = context.context
                if (safeContext != null) {
                    tableLayoutParams?.height = viewGroup.height -
                            safeContext.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
                }
            }
            // Assigning the params again makes the table lay out with the new height.
            tableView.layoutParams = tableLayoutParams
        }
    }
}
