/*
 * Shows a patient's anemia details screen: a labs table, a hemoglobin line chart and cards for
 * medication orders and administrations. onCreate reads the patient and episode ids from the
 * arguments and builds the table presenter and the chart presenter, onCreateView inflates the
 * binding, and onViewCreated sets up the table adapter and then, when both ids are present,
 * requests the chart and the anemia data. The presenter answers through the AnemiaDetailsView
 * callbacks, which toggle the progress bar, fill the table and add cards. The chart arrives
 * through onChartViewReady, and table comments arrive through onTextSelected.
 */
package com.drarato.compass.ui.anemia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat

import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.AnemiaDetailsFragmentBinding
import com.drarato.compass.network.response.patientdetail.AnemiaDetailsResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.linechart.GroupChartView
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.patientdetails.requests.GraphType
import com.drarato.compass.ui.prescription.LineGraphPresenter
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.ui.prescription.containers.MedicationAdministrationCardView
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker

import java.lang.ref.WeakReference

class AnemiaDetailsFragment : BaseSectionFragment(), BaseTableAdapter.OnTextSelectedListener, GroupChartView.ChartViewListener, AnemiaDetailsView {

    /**
     * Both ids come from the arguments bundle; if either is null, or the episode has no
     * episodeOfCareID, onViewCreated makes no requests.
     */
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    private lateinit var anemiaDetailsPresenter: AnemiaDetailsPresenter
    /**
     * Assigned only in setupTable; showLabsTable reads it, and reading a lateinit before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var tableAdapter: CompassTableAdapter
    private lateinit var lineChartPresenter: LineGraphPresenter
    private lateinit var commonLineGraphContainer: GroupChartView
    /**
     * Set in onCreateView and read through the binding property below.
     */
    private var _binding: AnemiaDetailsFragmentBinding? = null

    private fun readArguments() {
        // Without an arguments bundle both ids stay null.
        val arguments = arguments ?: return

        arguments.apply {
            patientMasterId = getString("patient_master_id")
            episodeOfCare = getParcelable("episode_of_care")
        }
    }

    /**
     * Non-null access to _binding; throws NullPointerException if read before onCreateView has set
     * it.
     */
    private val binding: AnemiaDetailsFragmentBinding
        get() = _binding!!

    /**
     * Row header width in pixels: 110 dp converted with the context's density, so 220 px at
     * density 2.0; with no context it returns 110 as is. The same value feeds the size spec and
     * setRowHeaderWidth, so the formatter and the view agree.
     */
    private val rowHeaderWidth: Int
        get() {
            val context = context ?: return 110
            return UiUtils.dpToPx(context, 110f).toInt()
        }

    private fun initPresenter() {
        // The presenter holds the fragment through a WeakReference and talks back only through
        // AnemiaDetailsView.
        anemiaDetailsPresenter = AnemiaDetailsPresenter(
            context,
            WeakReference(this),
            PageLoadTracker("anemia details"),
            ApiEndpoints.getAnemia(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(context))
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        initPresenter()
        anemiaDetailsPresenter.resetTracker()

        // The container must exist before LineGraphPresenter is built, because the presenter
        // receives it; onChartViewReady may later replace it with the view it is given.
        commonLineGraphContainer = GroupChartView(
            context,
            PageLoadTracker("anemia details")
        )

        lineChartPresenter = LineGraphPresenter(
            commonLineGraphContainer,
            PageLoadTracker("anemia details"),
            context,
            ApiEndpoints.getLineChart(),
            SchedulerTransformers()
        )

        lineChartPresenter.resetTracker()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = AnemiaDetailsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setupTable(safeTableView: CustomTableView, safeContext: Context) {
        // The table is initialized before elevations are set and the adapter is attached.
        safeTableView.initialize()
        // The whole table and its row header list get elevations from two separate dimensions.
        safeContext.resources?.run {
            ViewCompat.setElevation(safeTableView, getDimension(R.dimen.labs_monthly_table_elevation))
        }
        safeContext.resources?.run {
            val elevation: Float = this.getDimension(R.dimen.margin_micro)
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }
        val size = TableSizeSpec(1, 1, rowHeaderWidth)

        // The resolver receives the fragment, which implements OnTextSelectedListener, and the
        // same resolver serves as the comment formatter and the cell formatter's resolver.
        val commentResolver = CommentResolver(this)
        val resourceProviderFactory = ResourceProviderFactory(safeContext)

        val cornerFormatter = CornerHeaderFormatter(
            resourcesProvider = resourceProviderFactory)
        val cellFormatter = LabsExpandableCellFormatter(
            safeContext, resourceProviderFactory, size,
            commentResolver, null
        )

        val formatters = Formatters(size, cornerHeaderFormatter = cornerFormatter, commentFormatter = commentResolver,
            cellFormatter = cellFormatter)

        tableAdapter = CompassTableAdapter(safeContext, formatters)

        safeTableView.setAdapter(tableAdapter)
        safeTableView.setRowHeaderWidth(rowHeaderWidth)
    }

    private fun showLabComment(labCommentText: String) {
        // Nothing is shown when the fragment has no activity.
        activity?.let {
            val fragmentTransaction = it.supportFragmentManager.beginTransaction()
            val information = InformationDialogFragment.newInstance(labCommentText)
            information.isCancelable = true
            information.show(fragmentTransaction, InformationDialogFragment.getTag())
        }
    }

    /**
     * Hides the progress bar and reveals the table; showProgress does the reverse.
     */
    override fun hideProgress() {
        super.hideProgress()
        binding.run {
            progressBar.visibility = View.GONE
            anemiaTable.visibility = View.VISIBLE
        }
    }

    override fun onChartViewReady(view: GroupChartView) {
        // Inserting at index 0 keeps the chart above the cards that showAnemiaDetails appends,
        // whichever arrives first.
        binding.anemiaDetailsContainer?.run {
            commonLineGraphContainer = view
            addView(view, 0)
        }
    }

    override fun showAnemiaDetails(response: AnemiaDetailsResponse.ReturnObject) {
        // checkNotNull runs the lambda only when context is null; the lambda then shows the error
        // state, and its return leaves showAnemiaDetails, so no cards are built.
        checkNotNull(context, {
            showError()
            return
        }).let { safeContext ->
            val medicationOrdersCard = MedicationOrdersCard(
                safeContext,
                getListener(),
                getString(R.string.medication_orders_anemia_title),
                "anemia_details",
                getString(R.string.no_active_medication_orders_anemia),
                showLink = true,
                orders = response.activeMedicationOrders)

            // The orders card is added before the administrations card, so they appear in that
            // order below any chart.
            binding.anemiaDetailsContainer.addView(medicationOrdersCard)

            val administrationCard = MedicationAdministrationCardView(
                safeContext, getString(R.string.administrations_title),
                administrations = response.administrations)

            binding.anemiaDetailsContainer.addView(administrationCard)
        }
    }

    override fun onChartError(errorMessage: String?) {
        // A chart failure also runs hideProgress, which reveals the table, before the message is
        // reported.
        hideProgress()
        showErrorMessage(errorMessage)
    }

    override fun showError() {
        // In the error state the progress bar and the table are both removed, and only the
        // no-records text shows.
        binding.run {
            progressBar.visibility = View.GONE
            anemiaTable.visibility = View.GONE
            noRecordsText.visibility = View.VISIBLE
        }
    }

    override fun showUnitsWarning() {
        // Makes column index 1 of the table visible; the presenter calls this only when the
        // response flags contain "units".
        binding.anemiaTable.apply { showColumn(1) }
    }

    override fun onTextSelected(comment: String) {
        // The selection is logged before the comment dialog opens.
        AnalyticsTracker.instance.logEvent("labs_table",
            "anemia_details",
            "select",
            "show_lab_comment")
        showLabComment(comment)
    }

    override fun showLabsTable(rowHeaderList: List<TextCell>, columnHeaderList: List<DataCell>, cellValues: List<List<TableCell>>) {
        // setAllItems takes the column headers first and then the row headers, the reverse of this
        // method's parameter order.
        tableAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)

        // The checks below use the table's current measured size. A table 800 px tall on a 1920 px
        // display gets WRAP_CONTENT height, while one 2000 px tall gets MATCH_PARENT.
        val params = binding.anemiaTable.layoutParams

        // Wrap the table when it is smaller than the screen, otherwise let it fill the parent
        if (binding.anemiaTable.height < UiUtils.getDisplayMetrics(activity).heightPixels) {
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        if (binding.anemiaTable.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
            params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Reassigning the params makes the view request a new layout with the changed sizes.
        binding.anemiaTable.layoutParams = params
    }

    /**
     * The table stays hidden behind the progress bar until hideProgress runs.
     */
    override fun showProgress() {
        super.showProgress()
        binding.run {
            progressBar.visibility = View.VISIBLE
            anemiaTable.visibility = View.GONE
        }
    }

    /**
     * If context is null, setupTable is skipped and tableAdapter stays unassigned.
     */
    protected fun setupViews(view: View) {
        // Only set up the table once both the table view and the context are available
        NullSafety.ifAllNotNull(binding.anemiaTable, context) { (tableView, safeContext) ->
            setupTable(tableView as CustomTableView, safeContext as Context)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The table is set up before the requests, so tableAdapter exists by the time the
        // presenter calls showLabsTable.
        setupViews(view)

        // Requests are only made when both ids are present
        NullSafety.ifAllNotNull(this.patientMasterId,
            this.episodeOfCare?.episodeOfCareID) { (masterId, episodeOfCareId) ->
            commonLineGraphContainer.setOnChartViewConstructed(this@AnemiaDetailsFragment)

            // Requests the hemoglobin graph for the same patient and episode as the table data.
            lineChartPresenter.addGraphRequest(masterId,
                GraphType.HgbGraph.value, episodeOfCareId, "HGB Chart")

            anemiaDetailsPresenter.loadAnemiaDetails(masterId, episodeOfCareId)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(patientMasterID: String?, episodeOfCareID: EpisodeOfCareFHIRId?): AnemiaDetailsFragment {
            val fragment = AnemiaDetailsFragment()
            val args = Bundle()

            args.apply {
                putString("patient_master_id", patientMasterID)
                putParcelable("episode_of_care", episodeOfCareID)
            }

            fragment.arguments = args
            return fragment
        }

        /**
         * The fully qualified class name, usable as a fragment tag.
         */
        val TAG: String = AnemiaDetailsFragment::class.java.name
    }
}
