/*
 * Shows one patient's diagnoses in a table, with a progress bar and a no-records layout as the
 * other two states. onAttach reads the patient IDs from the arguments and builds the presenter.
 * onViewCreated then sets up the table and its adapter and asks the presenter to load. The
 * presenter reports back through the DiagnosisListView callbacks, which switch visibility between
 * the three states. showDiagnoses has the presenter turn the response list into headers and cells
 * for the adapter. The adapter must exist before results arrive, and the presenter lives until
 * onDestroy while the binding and adapter go with the view.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.binding.DiagnosisBinding
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.TableViewListener
import com.drarato.compass.ui.patientdetails.contracts.DiagnosisListView
import com.drarato.compass.ui.patientdetails.diagnoses.DiagnosisDetailsPresenter
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.patientdetail.DiagnosisResponseObject
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.ResourceProviderFactory

/** Shows a patient's diagnoses in a table. */
public class DiagnosisFragment : PatientDetailBaseFragment(), DiagnosisListView {

    /**
     * Both IDs come from the arguments in onAttach and may be null because newInstance accepts
     * nulls; no load is requested unless both are present.
     */
    private var patientMasterId: String? = null
    private var patientCareId: String? = null

    /**
     * Non-null only from onCreateView to onDestroyView, and every use goes through a safe call, so
     * callbacks outside that window change nothing.
     */
    private var binding: DiagnosisBinding? = null
    private var presenter: DiagnosisDetailsPresenter? = null
    /**
     * Built by setupTable and cleared in onDestroyView; while it is null, showDiagnoses has
     * nowhere to put the data.
     */
    private var tableViewAdapter: ExpandableTableViewAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The IDs are read before the presenter is built, but the presenter does not receive them
        // here; they are passed to each loadDiagnoses call instead.
        readArguments()
        initPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DiagnosisBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTableView(view)
        val mid = patientMasterId
        val cid = patientCareId
        // By this point setUpTableView has created the adapter, so a result from this load has
        // somewhere to go.
        if (mid != null && cid != null) presenter?.loadDiagnoses(mid, cid)
    }

    /**
     * The presenter is released here rather than with the view. The binding is cleared with the
     * view so any later callback does nothing through the safe calls.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tableViewAdapter = null
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
        binding = null
    }

    override fun showDiagnoses(diagnosisList: List<DiagnosisResponseObject>) {
        // A null or empty list takes the same path as an error: the table is hidden and the
        // no-records layout is shown.
        if (AndroidUtils.isNullOrEmpty(diagnosisList)) {
            binding?.diagnosisTableView?.visibility = View.GONE
            showEmptyState()
            return
        }
        binding?.noRecordsLayout?.visibility = View.GONE
        binding?.diagnosisTableView?.visibility = View.VISIBLE
        presenter?.let { p ->
            val data = p.buildDiagnosisTable(diagnosisList)
            tableViewAdapter?.setAllItems(
                data.getColumnHeaderItems(),
                data.getRowHeaderItems(),
                data.cellValues
            )
        }
    }

    override fun showErrorMessage(error: String?) {
        super.showErrorMessage(error)
        // After the base class handles the message, this falls back to the same empty state as an
        // empty result.
        binding?.diagnosisTableView?.visibility = View.GONE
        showEmptyState()
    }

    override fun hideProgress() {
        binding?.progressBar?.visibility = View.GONE
        // The table becomes visible even before any data is set; a later showDiagnoses or
        // showErrorMessage decides the final state.
        binding?.diagnosisTableView?.visibility = View.VISIBLE
    }

    override fun showProgress() {
        // Loading state: only the progress bar shows until hideProgress or a result arrives.
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.diagnosisTableView?.visibility = View.GONE
        binding?.noRecordsLayout?.visibility = View.GONE
    }

    /**
     * Asks again for the same IDs, then setupTable builds a new adapter and puts it on the table.
     */
    override fun onTimeout(): Unit {
        val mid = patientMasterId
        val cid = patientCareId
        if (mid != null && cid != null) presenter?.loadDiagnoses(mid, cid)
        setupTable()
    }

    protected fun setUpTableView(view: View) {
        // Sets the elevation of the table and of its row-header list, then sets the listener and
        // calls initialize before setupTable attaches an adapter.
        binding?.diagnosisTableView?.let { tableView ->
            ViewCompat.setElevation(
                tableView,
                resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
            ViewCompat.setElevation(
                tableView.rowHeaderRecyclerView,
                resources.getDimension(R.dimen.margin_micro)
            )
            tableView.setTableViewListener(TableViewListener(tableView))
            tableView.initialize()
        }
        setupTable()
    }

    /**
     * Bundle.getString returns null for a missing key, so an absent argument leaves its ID null.
     */
    private fun readArguments() {
        arguments?.let { args ->
            patientMasterId = args.getString(ARG_PATIENT_MASTER_ID)
            patientCareId = args.getString(ARG_PATIENT_CARE_ID)
        }
    }

    private fun initPresenter() {
        presenter = DiagnosisDetailsPresenter(
            context,
            this,
            ApiEndpoints.diagnosis,
            SchedulerTransformers(),
            PageLoadTracker("problems")
        )
        // The tracker is reset right after the presenter is built, before any load starts.
        presenter?.resetTracker()
    }

    private fun setupTable() {
        // When the fragment has no context it returns at once, and no new adapter is built or set.
        val context = this.context ?: return
        // Column widths in pixels, keyed by column index.
        val colWidthWeight = hashMapOf(
            0 to context.resources.getDimensionPixelOffset(R.dimen.table_400),
            1 to context.resources.getDimensionPixelOffset(R.dimen.table_125),
        )
        binding?.diagnosisTableView?.let { tableView ->
            val tableSizeSpec: TableSizeSpec = TableSizeSpec(
                1,
                1,
                tableView.rowHeaderWidth,
                colWidthWeight,
                0
            )
            val resProvider = ResourceProviderFactory(context)
            val cornerHeaderFormatter = CornerHeaderFormatter(
                getString(R.string.diagnosis_code), "", null, resProvider
            )
            val cellFormatter: MultiLineCellFormatter = MultiLineCellFormatter(
                context, resProvider, null, null, tableSizeSpec
            )
            val formatters = Formatters(
                tableSizeSpec,
                null,
                cornerHeaderFormatter,
                null,
                null,
                null,
                null,
                cellFormatter
            )
            // Each call makes a new adapter and replaces any earlier one, so any items it held are
            // not carried over.
            tableViewAdapter = ExpandableTableViewAdapter(context, formatters)
        }
        // Each page holds 20 rows, and the current adapter is then attached to the table view.
        tableViewAdapter?.setPageSize(20)
        binding?.diagnosisTableView?.setAdapter(tableViewAdapter)
    }

    private fun showEmptyState() {
        // Only shows the layout; the callers hide the table themselves.
        binding?.noRecordsLayout?.visibility = View.VISIBLE
    }

    public companion object {
        private const val ARG_PATIENT_MASTER_ID = "patient_master_id"
        private const val ARG_PATIENT_CARE_ID = "patient_care_id"
        private val TAG = DiagnosisFragment::class.java.name

        /**
         * Gives callers the fully qualified class name.
         */
        public val tag: String get() = TAG

        @JvmStatic
        public fun newInstance(patientMasterId: String?, patientCareId: String?): DiagnosisFragment =
            DiagnosisFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PATIENT_MASTER_ID, patientMasterId)
                    putString(ARG_PATIENT_CARE_ID, patientCareId)
                }
            }
    }
}
