/*
 * Shows a patient's nutrition orders and a nutrition table, with data loaded by a
 * NutritionPresenter. onCreate reads the patient and episode ids from the arguments and builds the
 * presenter. onViewCreated binds the views, wires the table adapter and starts the fetch. The
 * presenter then calls back through the NutritionView methods: showProgress and hideProgress swap
 * the spinner and the table, showNutritionDetails adds an orders card, showNutritionTables fills
 * the adapter, and showEmptyState covers the no-data case. A tap on a comment cell goes through
 * CommentResolver to onTextSelected, which logs the event and opens a dialog.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.ui.prescription.NutritionPresenter
import com.drarato.compass.ui.prescription.NutritionView
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import com.drarato.compass.network.response.patientdetail.NutritionDetailsResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import java.lang.ref.WeakReference

/**
 * One instance is both the table's text-selection listener and the presenter's view, so `this` is
 * passed to CommentResolver and to NutritionPresenter.
 */
class NutritionDetailsFragment : BaseSectionFragment(), BaseTableAdapter.OnTextSelectedListener,
    NutritionView {

    /**
     * These lateinit fields are set only in bindViews, setupTable and createPresenter. A view
     * callback that runs before those fails with UninitializedPropertyAccessException.
     */
    private lateinit var nutritionDetailsContainer: LinearLayout
    private lateinit var tableView: CustomTableView
    private lateinit var progressBar: ProgressBar
    private lateinit var nutritionDetailsPresenter: NutritionPresenter
    private lateinit var tableAdapter: CompassTableAdapter
    private lateinit var noRecordsFound: TextView
    /**
     * Both ids stay null when the arguments lack them, and then no fetch starts.
     */
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null

    /**
     * Without an arguments bundle nothing is assigned, so both ids keep their null defaults.
     */
    private fun readArguments() {
        arguments?.let {
            patientMasterId = it.getString(ARG_PATIENT_MASTER_ID)
            episodeOfCare = it.getParcelable(ARG_EPISODE_OF_CARE)
        }
    }

    /**
     * Converts 110 dp with the fragment's context. When detached it returns the plain number 110,
     * which is then used as pixels without conversion.
     */
    private fun getRowHeaderWidth(): Int {
        return context?.let {
            UiUtils.dpToPx(
                it,
                110f
            ).toInt()
        } ?: 110
    }

    /**
     * requireContext throws if the fragment is not attached, so this must run from onCreate or
     * later. The presenter gets the nullable context and the view contract, which is this
     * fragment.
     */
    private fun createPresenter() {
        nutritionDetailsPresenter = NutritionPresenter(
            context,
            this,
            PageLoadTracker("nutrition details"),
            ApiEndpoints.getNutrition(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(requireContext()))
        )
    }

    /**
     * Only fills tableAdapter, which showNutritionTables reads later. So this must have run before
     * data arrives, or that call hits an uninitialized field.
     */
    private fun setupTable(safeTableView: CustomTableView, safeContext: Context) {
        safeTableView.remeasureColumnsWidth()

        safeContext.resources?.let {
            ViewCompat.setElevation(
                safeTableView,
                it.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }

        // The row-header list gets its own smaller elevation, set apart from the table's own.
        safeContext.resources?.let {
            val elevation = it.getDimension(R.dimen.margin_micro)
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }

        val resourcesProvider = ResourceProviderFactory(safeContext)
        val firstColWidth = getRowHeaderWidth()
        val tableSize =
            TableSizeSpec(
                1,
                1,
                firstColWidth,
                HashMap()
            )
        // One resolver serves both the cell formatter and Formatters.commentFormatter. It reports
        // selected comments back to onTextSelected.
        val commentResolver =
            CommentResolver(this)
        val cellFormatter =
            LabsExpandableCellFormatter(
                safeContext,
                resourcesProvider,
                tableSize,
                commentResolver,
                null
            )
        val headerFormatter = CornerHeaderFormatter(resourcesProvider = resourcesProvider)
        val formatters = Formatters(
            tableSizeSpec = tableSize,
            cornerHeaderFormatter = headerFormatter,
            commentFormatter = commentResolver,
            cellFormatter = cellFormatter
        )
        tableAdapter = CompassTableAdapter(safeContext, formatters)
        safeTableView.adapter = tableAdapter
        // getRowHeaderWidth is computed again here. It matches firstColWidth as long as the
        // context doesn't change between the two calls.
        safeTableView.setRowHeaderWidth(getRowHeaderWidth())
    }

    /**
     * Does nothing when the fragment has no activity. The dialog is cancelable, so back or an
     * outside tap dismisses it.
     */
    private fun showLabComment(labCommentText: String) {
        activity?.let {
            val transaction = it.supportFragmentManager.beginTransaction()
            val dataFragment = InformationDialogFragment.newInstance(labCommentText)
            dataFragment.isCancelable = true
            dataFragment.show(transaction, InformationDialogFragment.getTag())
        }
    }

    /**
     * A null response gives a card with null orders, which is meant to show the "no active
     * nutrition orders" text. The container is never cleared, so each call adds one more card.
     * With no context it falls back to the empty state.
     */
    override fun showNutritionDetails(response: NutritionDetailsResponse.ReturnObject?) {
        val context = context
        if (context != null) {
            val medicationOrdersCard = MedicationOrdersCard(
                context,
                getListener(),
                getString(R.string.nutrition_orders_default_title),
                "nutrition_details",
                getString(R.string.no_active_nutrition_orders),
                false,
                response?.nutritionOrders
            )
            nutritionDetailsContainer.addView(medicationOrdersCard)
        } else {
            showEmptyState()
        }
    }

    /**
     * Once the activity is ready, the progress bar is swapped for the table. showProgress
     * does the reverse.
     */
    override fun hideProgress() {
        // Runs the base hideProgress first, then swaps the local views.
        super.hideProgress()
        progressBar.visibility = View.GONE
        tableView.visibility = View.VISIBLE
    }

    /**
     * The adapter takes column headers before row headers, which is the reverse of this method's
     * parameter order.
     */
    override fun showNutritionTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        tableAdapter.setAllItems(
            columnHeaderList,
            rowHeaderList,
            cellValues
        )
        // Sizing uses the table's current laid-out size, not the size after the new data. For
        // example, a table 800 px tall on a 1920 px display gets WRAP_CONTENT, while one 2000 px
        // tall gets MATCH_PARENT. Before the first layout the size is 0, so both sides wrap.
        val lp = tableView.layoutParams
        if (tableView.height < UiUtils.getDisplayMetrics(activity)
                .heightPixels
        ) lp?.height = LinearLayout.LayoutParams.WRAP_CONTENT else lp?.height =
            LinearLayout.LayoutParams.MATCH_PARENT
        if (tableView.width < UiUtils.getDisplayMetrics(activity)
                .widthPixels
        ) lp?.width = LinearLayout.LayoutParams.WRAP_CONTENT else lp?.width =
            LinearLayout.LayoutParams.MATCH_PARENT
        // Reassigning the layout params is what makes the changed height and width take effect.
        tableView.layoutParams = lp
    }

    /**
     * Hides the spinner and the table but leaves any orders cards already in the container.
     */
    override fun showEmptyState() {
        progressBar.visibility = View.GONE
        tableView.visibility = View.GONE
        noRecordsFound.visibility = View.VISIBLE
    }

    /**
     * Reveals the column at index 1 of the table.
     */
    override fun showUnitsNote() {
        tableView.showColumn(
            1
        )
    }

    /**
     * Logs the analytics event before opening the dialog, so the event is recorded even when no
     * activity is available to show it.
     */
    override fun onTextSelected(comment: String) {
        AnalyticsTracker.instance.logEvent(
            "labs_table",
            "nutrition_details",
            "select",
            "show_lab_comment"
        )
        showLabComment(comment)
    }

    /**
     * setupTable is skipped when there is no context, and then tableAdapter stays uninitialized.
     */
    protected fun bindViews(view: View) {
        nutritionDetailsContainer = view.findViewById(R.id.nutrition_details_container)
        tableView = view.findViewById(R.id.nutrition_table_view)
        progressBar = view.findViewById(R.id.progress_bar)
        noRecordsFound = view.findViewById(R.id.no_records_tv)
        context?.let { setupTable(tableView, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        createPresenter()
        // resetTracker runs once the presenter exists, so it starts from a fresh state on each
        // fragment creation.
        nutritionDetailsPresenter.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nutrition_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // The fetch starts only when both the patient id and the episode's id are non-null.
        // Otherwise the view stays in its inflated state.
        patientMasterId?.let {
            episodeOfCare?.episodeOfCareID?.let { episodeOfCareID ->
                nutritionDetailsPresenter.fetchNutritionDetails(
                    it,
                    episodeOfCareID
                )
            }
        }
    }

    override fun showProgress() {
        super.showProgress()
        progressBar.visibility = View.VISIBLE
        tableView.visibility = View.GONE
    }

    companion object {
        private val TAG = NutritionDetailsFragment::class.java.name
        private const val ARG_PATIENT_MASTER_ID = "patient_master_id"
        private const val ARG_EPISODE_OF_CARE = "episode_of_care"

        /**
         * Null ids are stored as null and come back as null in readArguments, which then skips the
         * fetch.
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String?,
            episodeOfCare: EpisodeOfCareFHIRId?
        ): NutritionDetailsFragment {
            val fragment = NutritionDetailsFragment()
            val args = Bundle()
            args.putString(ARG_PATIENT_MASTER_ID, patientMasterId)
            args.putParcelable(ARG_EPISODE_OF_CARE, episodeOfCare)
            fragment.arguments = args
            return fragment
        }

        /**
         * Returns the fully qualified class name held in TAG.
         */
        fun getFragmentTag(): String {
            return TAG
        }
    }
}
