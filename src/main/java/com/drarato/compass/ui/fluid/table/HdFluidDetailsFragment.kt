/*
 * Shows a table of fluid details, a weight/EDW chart card and editable order property cards for
 * one patient, driven by FluidDetailsPresenter through the FluidDetailsView callbacks. onCreate
 * reads the arguments and builds the presenter. onCreateView inflates the binding and keeps the
 * container. onViewCreated builds the table adapter first and then asks the presenter for the
 * details and the chart, whose results come back as showTables, showChart, showNoRecords and the
 * progress calls. Revising a property goes through the presenter's validation before a dialog or
 * edit is shown. Because binding is null outside the view lifecycle, every view access goes
 * through binding?.
 */
package com.drarato.compass.ui.fluid.table

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.HdFluidDetailsBinding
import com.drarato.compass.network.response.edwchart.EDWChartResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.TitledCornerAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.patientdetails.requests.GraphMode
import com.drarato.compass.ui.prescription.PrescriptionDetailsActivity
import com.drarato.compass.ui.prescription.accessdetails.BaseOrderFragment
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment
import com.drarato.compass.ui.prescription.containers.EditableOrderPropertyView
import com.drarato.compass.ui.prescription.containers.EdwChartCardBuilder
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference

class HdFluidDetailsFragment : BaseOrderFragment(), BaseTableAdapter.OnTextSelectedListener, FluidDetailsView, EditableOrderPropertyView.ReviseListener {
    /**
     * Created in onCreate, so it exists before any view callback; released in onDestroyView.
     */
    private lateinit var hdFluidDetailsPresenter: FluidDetailsPresenter
    /**
     * Set only when onCreateView gets a non-null container; adjustTableLayout reads it without a
     * check, so it relies on that having happened.
     */
    private lateinit var fragmentParentView: ViewGroup
    /**
     * Last chart data received, kept so refreshEdwChart can rebuild the card after a configuration
     * change; stays null until showChart runs while canShowUi is true.
     */
    private var edwChartResponse: EDWChartResponse.ReturnObject? = null

    /**
     * Assigned in initTableView only when both the table view and a context exist; showTables uses
     * it without a check.
     */
    private lateinit var fluidTableAdapter: TitledCornerAdapter

    private var binding: HdFluidDetailsBinding? = null

    override fun showPropertyDialog(
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        openOrderPropertyDialog(orderProperty, displayOrderDelayAlert)
    }

    /**
     * Fills the adapter, then sizes the table against the screen using its last laid-out size,
     * which View reports before the new items are measured. For example, a table 800 px tall on a
     * 1920 px screen gets WRAP_CONTENT, while one 2000 px tall gets MATCH_PARENT; width follows
     * the same rule. The table is made visible only when there are rows, and this method never
     * hides it.
     */
    private fun populateTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>,
        tableAdapter: CompassTableAdapter,
        tableView: CustomTableView
    ) {
        tableAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)

        val layoutParams = tableView.layoutParams

        if (tableView.height < UiUtils.getDisplayMetrics(activity).heightPixels) {
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        if (tableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
            layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        tableView.layoutParams = layoutParams
        if (rowHeaderList.isNotEmpty()) {
            tableView.visibility = View.VISIBLE
        }
    }

    /**
     * Converts 110 dp to pixels, for example 220 px at density 2.0; without a context it falls
     * back to 110 raw pixels.
     */
    private fun getRowHeaderWidth(): Int = context?.let { UiUtils.dpToPx(it, 110f).toInt() } ?: 110

    /**
     * Replaces the child at index 0 of the container, which holds the chart because showChart
     * inserts it there; it does nothing if no chart data has arrived yet.
     */
    private fun refreshEdwChart() {
        edwChartResponse?.let {
            binding?.hhdFluidDetailsContainer?.removeViewAt(0)
            val card = EdwChartCardBuilder(context).buildCard(
                it,
                GraphMode.WeightEdwGraph.code,
                "Daily Weight/EDW Chart"
            )
            binding?.hhdFluidDetailsContainer?.addView(card, 0)
        }
    }

    /**
     * Wires the presenter to this fragment as its view, together with the endpoints for details,
     * validation, editable properties and the chart, plus the shared session.
     */
    private fun initPresenter() {
        hdFluidDetailsPresenter = FluidDetailsPresenter(
            context,
            this,
            PageLoadTracker("fluid details"),
            ApiEndpoints.getHdFluid(),
            ApiEndpoints.validateOrder(),
            ApiEndpoints.getGetEditableOrderProperties(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(context)),
            ApiEndpoints.getHdFluidChart(),
            AppSession.getInstance()
        )
    }

    /**
     * Initializes the table before attaching the adapter, lifts the whole table and its row header
     * by different elevations, then fixes the row header width to match the one used in
     * TableSizeSpec.
     */
    private fun setupTable(
        safeTableView: CustomTableView,
        tableAdapter: CompassTableAdapter,
        safeContext: Context
    ) {
        safeTableView.initialize()
        safeContext.resources?.let {
            ViewCompat.setElevation(
                safeTableView,
                it.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }
        safeContext.resources?.let {
            val microMargin = it.getDimension(R.dimen.margin_micro)
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, microMargin)
        }
        safeTableView.setAdapter(tableAdapter)
        safeTableView.setRowHeaderWidth(getRowHeaderWidth())
    }

    /**
     * Shows the comment in a cancelable information dialog; nothing happens when the fragment is
     * detached from an activity.
     */
    private fun showLabComment(labCommentText: String) {
        activity?.let {
            val transaction = it.supportFragmentManager.beginTransaction()
            val informationDialog = InformationDialogFragment.newInstance(labCommentText)
            informationDialog.isCancelable = true
            informationDialog.show(transaction, InformationDialogFragment.getTag())
        }
    }

    /**
     * Waits for the next global layout of the container's parent and then sizes the table to it.
     * The listener removes itself first, so it runs only once per call. A table shorter than the
     * parent wraps; otherwise its height is the parent's minus the 24dp dimension, for example
     * 1000 px − 48 px = 952 px at density 2.0. The cast requires the container's parent to be a
     * ViewGroup.
     */
    private fun adjustTableLayout() {
        binding?.fluidTableView?.let { fluidTableView ->
            fluidTableView.forceLayout()
            val layoutParams = fluidTableView.layoutParams
            val parent = fragmentParentView.parent
            val viewGroup = parent as ViewGroup
            viewGroup.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (fluidTableView.height < viewGroup.height) {
                        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        context?.let {
                            layoutParams?.height = viewGroup.height - it.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
                        }
                    }
                    if (fluidTableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
                        layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    fluidTableView.setLayoutParams(layoutParams)
                    fluidTableView.forceLayout()
                }
            })
        }
    }

    /**
     * Loads editable order properties only when the episode of care has an ID.
     */
    override fun loadEditableProperties() {
        episodeOfCare?.episodeOfCareID?.let {
            hdFluidDetailsPresenter.loadEditableOrderProperties(it)
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * Reveals the column at index 1 of the table.
     */
    override fun showUnitsColumn() {
        binding?.fluidTableView?.showColumn(1)
    }

    /**
     * Validation runs only when both the patient master ID and the episode ID are non-null;
     * otherwise the revise request is dropped silently.
     */
    override fun onReviseRequested(
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        NullSafety.ifAllNotNull(patientMasterId, episodeOfCare?.episodeOfCareID) { (patientMasterId, episodeOfCareID) ->

            hdFluidDetailsPresenter.validateOrderProperty(
                patientMasterId,
                orderProperty,
                displayOrderDelayAlert,
                episodeOfCareID,
            )
        }
    }

    /**
     * The multi-line highlight follows the presenter's showWeekDay flag and is set before the
     * cells are loaded, so the new cells are drawn with it.
     */
    override fun showTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        fluidTableAdapter.setHighlightMultiLine(hdFluidDetailsPresenter.showWeekDay)
        binding?.fluidTableView?.let { tableView ->
            populateTable(rowHeaderList, columnHeaderList, cellValues, fluidTableAdapter, tableView)
        }
    }

    /**
     * Hiding the whole container also hides the chart card and the table, leaving only the
     * empty-state layout.
     */
    override fun showNoRecords() {
        binding?.apply {
            progressBar.visibility = View.GONE
            hhdFluidDetailsContainer.visibility = View.GONE
            noRecordsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Inserts the card at index 0, the position refreshEdwChart later replaces; data is stored
     * only while canShowUi is true.
     */
    override fun showChart(edwChartResponse: EDWChartResponse.ReturnObject) {
        if (canShowUi()) {
            this.edwChartResponse = edwChartResponse
            val card = EdwChartCardBuilder(context).buildCard(
                edwChartResponse,
                GraphMode.WeightEdwGraph.code,
                "Daily Weight/EDW Chart"
            )
            binding?.hhdFluidDetailsContainer?.addView(card,0)
        }
    }

    override fun clearSelection() {
        hdFluidDetailsPresenter.trackCancelClick()
    }

    /**
     * Called through CommentResolver when a cell comment is tapped; logs the analytics event
     * before opening the dialog.
     */
    override fun onTextSelected(comment: String) {
        AnalyticsTracker.instance
            .logEvent(
                "labs_table",
                "fluid_details",
                "select",
                "show_lab_comment"
            )
        showLabComment(comment)
    }

    /**
     * Forwards the warning straight to the base class edit flow.
     */
    override fun showOrderStatusWarning(
        key: String,
        value: String,
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        onPropertyEdited(key, value, orderProperty, displayOrderDelayAlert)
    }

    /**
     * After a configuration change, the root is marked for layout, the table is resized once the
     * next layout completes, and the chart card is rebuilt for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding?.root?.forceLayout()
        adjustTableLayout()
        refreshEdwChart()
    }

    /**
     * Arguments are read before the presenter is built, so the IDs are in place by the time
     * onViewCreated uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadArguments()
        initPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned view itself.
        binding = HdFluidDetailsBinding.inflate(inflater, container, false)
        container?.let {
            fragmentParentView = it
        }
        return binding?.root
    }

    /**
     * The presenter is released and the listener cleared while the view still exists, and the
     * binding is dropped last, so later presenter callbacks find binding null and touch no views.
     */
    override fun onDestroyView() {
        hdFluidDetailsPresenter.release()
        setListener(null)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loading starts, because showTables uses fluidTableAdapter.
        initTableView(view)
        // Both loads need only the patient master ID, yet they run only when the episode ID is
        // also present.
        NullSafety.ifAllNotNull(patientMasterId, episodeOfCare?.episodeOfCareID) { (patientMasterId, episodeOfCareID) ->
            hdFluidDetailsPresenter.loadHdFluidDetails(patientMasterId)
            hdFluidDetailsPresenter.loadEdwChart(patientMasterId)
        }
    }

    override fun showProgress() {
        super.showProgress()
        binding?.progressBar?.visibility = View.VISIBLE
    }

    /**
     * CommentResolver receives this fragment as its OnTextSelectedListener, which routes comment
     * taps to onTextSelected. The same TableSizeSpec and row header width feed the formatters and
     * setupTable, so the cell layout and the table agree. If the table view or the context is
     * missing, nothing is built and fluidTableAdapter stays uninitialized.
     */
    protected fun initTableView(view: View) {
        val rowHeaderWidth = getRowHeaderWidth()
        val tableSizeSpec = TableSizeSpec(1, 1, rowHeaderWidth)

        val commentResolver = CommentResolver(this)
        NullSafety.ifAllNotNull(binding?.fluidTableView, context) { (tableView, contextValue) ->
            val safeContext = contextValue as Context
            val resourceProviderFactory = ResourceProviderFactory(safeContext)
            val expandableCellFormatter = LabsExpandableCellFormatter(
                safeContext,
                resourceProviderFactory,
                tableSizeSpec,
                commentResolver,
                null
            )
            val formatters = Formatters(
                tableSizeSpec = tableSizeSpec,
                commentFormatter = commentResolver,
                labsExpandableCellFormatter = expandableCellFormatter
            )
            fluidTableAdapter = TitledCornerAdapter(
                context = safeContext,
                formatters = formatters
            )
            setupTable(tableView as CustomTableView, fluidTableAdapter, safeContext)
        }

    }

    /**
     * Works only when a context exists and the parent is a SectionContainerFragment. With items,
     * the toolbar is flattened on phones inside PrescriptionDetailsActivity, the card is shown and
     * one EditableOrderPropertyView is appended per item, with this fragment as its revise
     * listener. Nothing here removes views added by earlier calls. An empty list hides the card.
     */
    override fun showProperties(
        editablePropertyApiToEditablePropertyItem: List<EditablePropertyItem>,
        displayOrderDelayAlert: Boolean
    ) {
        NullSafety.ifAllNotNull(context) { (safeContext) ->
            val sectionContainer = parentFragment as? SectionContainerFragment
            if (editablePropertyApiToEditablePropertyItem.isNotEmpty()) {
                if (isPhoneLayout && activity is PrescriptionDetailsActivity) {
                    val prescriptionDetailsActivity = activity as PrescriptionDetailsActivity
                    prescriptionDetailsActivity.getToolbar().elevation =
                        resources.getDimension(R.dimen.no_elevation)
                }
                sectionContainer?.setCardVisibility(View.VISIBLE)
                editablePropertyApiToEditablePropertyItem.forEach { sidePaneObject ->
                    val editableOrderPropertyView = EditableOrderPropertyView(
                        safeContext,
                        sidePaneObject,
                        displayOrderDelayAlert,
                        this
                    )
                    sectionContainer?.addOrderCardView(editableOrderPropertyView)
                }
            } else {
                sectionContainer?.setCardVisibility(View.GONE)
            }
        }
    }

    companion object {
        /**
         * The argument keys must match those that loadArguments in the base class reads; either
         * value may be null.
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String?, episodeOfCare: EpisodeOfCareFHIRId?
        ): HdFluidDetailsFragment {
            val fragment = HdFluidDetailsFragment()
            val args = Bundle()
            args.putString("patient_master_id", patientMasterId)
            args.putParcelable("episode_of_care", episodeOfCare)
            fragment.arguments = args
            return fragment
        }

         /**
          * Fully qualified class name, usable as a unique fragment transaction tag.
          */
         val tag = HdFluidDetailsFragment::class.java.name
    }
}
