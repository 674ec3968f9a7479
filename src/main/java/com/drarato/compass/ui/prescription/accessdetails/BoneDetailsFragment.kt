package com.drarato.compass.ui.prescription.accessdetails

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.BoneDetailsResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CellAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.ShowMoreFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.CellEventListener
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.linechart.GroupChartView
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.patientdetails.requests.GraphType
import com.drarato.compass.ui.prescription.BoneDetailsView
import com.drarato.compass.ui.prescription.BonePresenter
import com.drarato.compass.ui.prescription.BoneTableListener
import com.drarato.compass.ui.prescription.LineGraphPresenter
import com.drarato.compass.ui.prescription.containers.MedicationAdministrationCardView
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference

/**
 * Bone details fragment.
 *
 * Displays the calcium/phosphorus and PTH charts, the bone table,
 * the active medication orders and the administrations.
 * */
class BoneDetailsFragment: BaseSectionFragment(), CellEventListener,
    BaseTableAdapter.OnRowsSelectedListener, BaseTableAdapter.OnTextSelectedListener, GroupChartView.ChartViewListener, BoneDetailsView {

    /**
     * Companion members let callers get the tag and build the fragment without an instance.
     */
    companion object {

        /**
         * The fully qualified class name doubles as the fragment tag returned by getFragmentTag.
         */
        private val className = BoneDetailsFragment::class.java.name

        fun getFragmentTag(): String {
            return className
        }

        @JvmStatic
        fun newInstance(
            patientMasterId: String?,
            episodeOfCare: EpisodeOfCareFHIRId?
        ): BoneDetailsFragment {
            // The bundle keys written here must match the ones loadArguments reads back in
            // onCreate, or both fields stay null and nothing loads.
            val fragment = BoneDetailsFragment()
            val args = Bundle()
            args.putString("patient_master_id", patientMasterId)
            args.putParcelable("episode_of_care", episodeOfCare)
            fragment.arguments = args
            return fragment
        }
    }

    // Fragment arguments
    private var patientMasterId: String? = null
    /**
     * May be null, as may its episodeOfCareID; onViewCreated starts loading only when this ID and
     * patientMasterId are both present.
     */
    private var episodeOfCare: EpisodeOfCareFHIRId? = null

    // UI fields
    private lateinit var boneDetailsContainer: LinearLayout
    /**
     * These views are assigned in bindViews from onViewCreated, so showProgress, hideProgress or
     * showNoRecords running before that throws UninitializedPropertyAccessException.
     */
    private lateinit var tableView: CustomTableView
    private lateinit var progressBar: ProgressBar
    private lateinit var noRecordsFound: TextView

    // Table fields
    private lateinit var tableAdapter: CellAdapter
    private lateinit var tableListener: BoneTableListener
    /**
     * Created in onCreate, before setupTable wraps it in BoneTableListener, so onCreate must run
     * first.
     */
    private lateinit var boneDetailsPresenter: BonePresenter

    // Chart view fields
    private lateinit var commonLineGraphContainer: GroupChartView
    /**
     * Built in onCreate around the GroupChartView instance held in commonLineGraphContainer.
     */
    private lateinit var lineChartPresenter: LineGraphPresenter

    /**
     * Loads arguments passed as navigation bundle
     */
    private fun loadArguments() {
        // Without arguments both IDs keep their null defaults.
        if (arguments != null) {
            patientMasterId = arguments!!.getString("patient_master_id")
            episodeOfCare = arguments!!.getParcelable("episode_of_care")
        }
    }

    /**
     * Returns the bare number 110 when no context is attached; otherwise it converts 110dp to
     * pixels, for example 220 at a density of 2.0.
     */
    private fun getRowHeaderWidthPx(): Int {
        val context = context ?: return 110
        return UiUtils.dpToPx(context, 110f).toInt()
    }

    /**
     * Initialize the presenter instance.
     */
    private fun initPresenter() {
        // The fragment passes itself as the BoneDetailsView, so the presenter reports results
        // through showBoneTables, showBoneDetails, showNoRecords and the progress callbacks;
        // requireContext works here because this runs from onCreate, after attach.
        boneDetailsPresenter = BonePresenter(
            context,
            this,
            PageLoadTracker("bone details"),
            ApiEndpoints.getBone(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(requireContext()))
        )
    }

    /**
     * Setup the table adapter and its listeners.
     */
    private fun setupTable(tableView: CustomTableView, context: Context) {
        // The table is initialized before elevations, listener and adapter are set on it.
        tableView.initialize()

        // Set elevation to cast a shadow
        context.resources?.let { res ->
            val cornerElevation = res.getDimension(R.dimen.labs_monthly_table_elevation)
            ViewCompat.setElevation(tableView, cornerElevation)

            val rowHeaderElevation = res.getDimension(R.dimen.margin_micro)
            // The row header list gets its own, separate elevation.
            ViewCompat.setElevation(tableView.rowHeaderRecyclerView, rowHeaderElevation)
        }
        val rhWidth = getRowHeaderWidthPx()

        // Creates formatters using the table view
        val resourcesProvider = ResourceProviderFactory(context)
        // This single spec instance goes to both the expandable cell formatter and Formatters, so
        // both see the same sizes, including the row header width in pixels.
        val tableSizeSpec = TableSizeSpec(1,1, rhWidth, hashMapOf())
        // The same resolver is the expandable formatter's value resolver and the commentFormatter,
        // and it takes this fragment as its listener.
        val valueResolver = CommentResolver(this)
        val showMoreFormatter = ShowMoreFormatter(this, true)
        // The fragment itself is passed as expandCollapseListener.
        val cornerHeaderCellFormatter = CornerHeaderFormatter(expandCollapseListener = this, resourcesProvider = resourcesProvider)
        val expandableCellFormatter =
            LabsExpandableCellFormatter(context, resourcesProvider, tableSizeSpec,
                valueResolver, showMoreFormatter)
        val tableCellFormatters = Formatters(
            tableSizeSpec = tableSizeSpec,
            labsExpandableCellFormatter = expandableCellFormatter,
            showMoreFormatter = showMoreFormatter,
            cornerHeaderFormatter = cornerHeaderCellFormatter,
            commentFormatter = valueResolver
        )

        // The adapter gets every formatter through the one Formatters object built above.
        tableAdapter = CellAdapter(context, tableCellFormatters)
        tableListener = BoneTableListener(boneDetailsPresenter)
        tableView.apply {
            tableViewListener = tableListener
            // Expanded mode is set on the adapter before it is attached to the table.
            tableAdapter.setExpanded2(true)
            adapter = tableAdapter
            // The width is computed again here, giving the same value as rhWidth.
            setRowHeaderWidth(getRowHeaderWidthPx())
        }
    }

    /**
     * Shows the full lab comment in an information dialog.
     * @param labCommentText full text of the lab comment
     */
    private fun showLabComment(labCommentText: String)
    {
        // With no activity, the chain stops and no dialog appears; show uses the transaction
        // opened here.
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            val df = InformationDialogFragment.newInstance(labCommentText)
            df.setCancelable(true)
            df.show(this, InformationDialogFragment.getTag())
        }
    }

    /**
     * Undoes showProgress by hiding the spinner and showing the table again.
     */
    override fun hideProgress() {
        super.hideProgress()
        progressBar.visibility = View.GONE
        tableView.visibility = View.VISIBLE
    }

    override fun onChartViewReady(view: GroupChartView) {
        // The view is stored so onConfigurationChanged can later remove and rebuild it.
        commonLineGraphContainer = view
        // A recreated fragment view still leaves the chart view attached to the previous container.
        (commonLineGraphContainer.parent as? ViewGroup)?.removeView(commonLineGraphContainer)
        // Index 0 puts the charts first in the container, ahead of the cards that showBoneDetails
        // appends later.
        boneDetailsContainer.addView(commonLineGraphContainer, 0)
    }

    /**
     * A chart failure ends the loading state before the error text appears.
     */
    override fun onChartError(errorMessage: String?) {
        // Dismiss loading state
        hideProgress()
        showErrorMessage(errorMessage)
    }


    override fun showBoneTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        // The highlight mode is read from the presenter's current state before the rows and cells
        // are loaded.
        tableAdapter.setHighlightMultiLine(boneDetailsPresenter.showWeekDayState)
        tableAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)

        val containerParams = tableView.layoutParams
        // Compares the table's current size with the display size; for example, a 1200px-high
        // table on a 1920px display gets WRAP_CONTENT, while one at least 1920px high fills its
        // parent, and a table not yet laid out has height 0 and so wraps.
        if (tableView.height < UiUtils.getDisplayMetrics(this.activity).heightPixels) {
            containerParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            containerParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (tableView.width < UiUtils.getDisplayMetrics(this.activity).widthPixels) {
            containerParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            containerParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Assigning the params back applies the new height and width.
        tableView.layoutParams = containerParams
    }

    /**
     * Callback ran when a cell is clicked in the table view.
     */
    override fun onCellClick() {
        // A plain click expands every row through the presenter; onCellLongClick collapses them.
        boneDetailsPresenter.expandAll()
    }

    /**
     * Hides both the spinner and the table, leaving only the empty-state text.
     */
    override fun showNoRecords() {
        progressBar.visibility = View.GONE
        tableView.visibility = View.GONE
        noRecordsFound.visibility = View.VISIBLE
    }

    override fun showBoneUnits() {
        // Reveals the column at index 1 of the table.
        tableView.showColumn(1)
    }

    /**
     * When there is no context the cards are skipped and the empty state is shown through
     * showNoRecords.
     */
    override fun showBoneDetails(response: BoneDetailsResponse.ReturnObject) {
        // Add container cards
        context?.let { safeContext ->
            val medicationOrderCard = MedicationOrdersCard(
                safeContext,
                getListener(),
                getString(R.string.medication_orders_bmm_title),
                "bone_details",
                getString(R.string.no_active_medication_orders_bmm),
                true,
                response.activeMedicationOrders
            )
            // The cards are appended after any chart view already inserted at index 0.
            boneDetailsContainer.addView(medicationOrderCard)

            val medicationAdministrations = MedicationAdministrationCardView(
                safeContext,
                getString(R.string.administrations_title),
                response.administrations
            )
            // The administrations card goes last in the container.
            boneDetailsContainer.addView(medicationAdministrations)
        } ?: showNoRecords()
    }

    /**
     * Shows the comment for an analyte, when selected on the labs table.
     *
     * @param comment comment to be displayed in the information box
     */
    override fun onTextSelected(comment: String) {
        // The analytics event is logged before the dialog opens.
        AnalyticsTracker.instance.logEvent(
            "labs_table", "bone_details",
            "select", "show_lab_comment"
        )
        showLabComment(comment)
    }

    /**
     * Called from onViewCreated; without a context setupTable is skipped, tableAdapter stays unset
     * and a later showBoneTables throws.
     */
    protected fun bindViews(view: View) {
        this.boneDetailsContainer = view.findViewById(R.id.bone_details_container)
        tableView = view.findViewById(R.id.bone_table_view)
        progressBar = view.findViewById(R.id.progress_bar)
        noRecordsFound = view.findViewById(R.id.no_records_tv)
        context?.let { safeContext ->
            setupTable(tableView, safeContext)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Ensure tablet layout rebuild group chart view
        if (isTabletLayout) {
            // On tablets the chart view is removed from the container and rebuilt with the same
            // titles used in addGraphRequest; onChartViewReady adds whatever view it gets back at
            // index 0.
            boneDetailsContainer.removeView(commonLineGraphContainer)
            commonLineGraphContainer.rebuildCharts(listOf("Calcium/Phosphorus Chart", "PTH Chart"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before either presenter is built.
        loadArguments()
        initPresenter()
        boneDetailsPresenter.resetTracker()
        // The chart view is created once per fragment instance and outlives a recreated fragment
        // view, which is why onChartViewReady detaches it from any old parent first.
        commonLineGraphContainer = GroupChartView(context, PageLoadTracker("bone details"))
        lineChartPresenter =
            LineGraphPresenter(
                commonLineGraphContainer,
                PageLoadTracker("bone details"),
                context,
                ApiEndpoints.getLineChart(),
                SchedulerTransformers()
            )
        // Resets the chart presenter's tracker right after creation, as the bone presenter's
        // tracker is reset above.
        lineChartPresenter.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_bone_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        // When either ID is missing no request is made, so the view stays in whatever state the
        // layout defines.
        if(patientMasterId != null && episodeOfCare?.episodeOfCareID != null) {
            // The fragment is registered before the graph requests so onChartViewReady can receive
            // the built chart view.
            commonLineGraphContainer.setOnChartViewConstructed(this)
            // The chart titles given here match the list passed to rebuildCharts on configuration
            // change.
            lineChartPresenter.addGraphRequest(
                patientMasterId!!,
                GraphType.CalPhosGraph.value,
                episodeOfCare!!.episodeOfCareID!!,
                "Calcium/Phosphorus Chart")
            lineChartPresenter.addGraphRequest(
                patientMasterId!!,
                GraphType.PthGraph.value,
                episodeOfCare!!.episodeOfCareID!!,
                "PTH Chart")
            // Table data and medication cards come through this presenter call, separately from
            // the two chart requests.
            boneDetailsPresenter.loadBoneDetails(
                true,
                patientMasterId!!,
                episodeOfCare!!.episodeOfCareID!!
            )
        }
    }

    /**
     * Callback executed when rows are selected by the table view.
     *
     * @param rowPosition selected row position.
     * @param columnPosition selected column positions.
     */
    override fun onRowsSelected(rowPosition: Int, columnPosition: MutableList<Int>) {
        // Only the first column index is selected in the adapter, so the list must hold at least
        // one entry or an IndexOutOfBoundsException is thrown.
        tableAdapter.selectCell(rowPosition, columnPosition[0])
        tableAdapter.refreshTable()
        // Both recycler views scroll back to the top together, so the row headers stay in line
        // with their cells.
        tableView.rowHeaderRecyclerView?.scrollToPosition(0)
        tableView.cellRecyclerView?.scrollToPosition(0)
        // The presenter receives the full list of column positions, not only the first one.
        boneDetailsPresenter.toggleCell(rowPosition, columnPosition)
    }

    override fun showProgress() {
        // The progress bar stays visible and the table hidden until hideProgress runs.
        super.showProgress()
        // Progress stays visible and the table hidden until hideProgress runs again.
        progressBar.visibility = View.VISIBLE
        tableView.visibility = View.GONE
    }

    /**
     * Callback ran when a cell is long clicked in the table view.
     */
    override fun onCellLongClick() {
        // A long click collapses every row, the opposite of onCellClick.
        boneDetailsPresenter.collapseAll()
    }
}
