/*
 * Builds the PD fluid details screen: a weight/EDW line chart placed above a table of fluid
 * values, plus editable order property cards that go into the parent section container. onCreate
 * reads the arguments and builds a fluid presenter and a line chart presenter. onViewCreated sets
 * up the table, then starts the chart request and the fluid load, each only when both the patient
 * id and the episode id exist. The fluid presenter is given this fragment as its view, and the
 * showTable, showNoRecords, showProperties and progress overrides draw its results. binding and
 * fragmentParentView are assigned in onCreateView, so every method that touches them assumes the
 * view already exists.
 */
package com.drarato.compass.ui.fluiddetails

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FluidDetailsBinding
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.WideColumnCornerAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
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
import com.drarato.compass.ui.prescription.PrescriptionDetailsActivity
import com.drarato.compass.ui.prescription.accessdetails.BaseOrderFragment
import com.drarato.compass.ui.prescription.accessdetails.SectionContainerFragment
import com.drarato.compass.ui.prescription.containers.EditableOrderPropertyView
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class PdFluidDetailsFragment : BaseOrderFragment(), BaseTableAdapter.OnTextSelectedListener,
    GroupChartView.ChartViewListener, FluidTableView, EditableOrderPropertyView.ReviseListener {


    // region companion object

    companion object {
        val TAG: String = PdFluidDetailsFragment::class.java.name

        @JvmStatic
        fun newInstance(patientMasterId: String?, episodeOfCare: EpisodeOfCareFHIRId?): PdFluidDetailsFragment {
            val result = PdFluidDetailsFragment()
            val bundle = Bundle()
            bundle.putString("patient_master_id", patientMasterId)
            bundle.putParcelable("episode_of_care", episodeOfCare)
            result.arguments = bundle
            return result
        }
    }

    // endregion

    // region UI variables

    lateinit var binding: FluidDetailsBinding
    /**
     * Assigned only in setupTable; showTable reaching this before initViews would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var tableAdapter: WideColumnCornerAdapter
    /**
     * Created in onCreate and handed to LineGraphPresenter, then replaced in onChartViewReady by
     * the view the chart listener passes back.
     */
    private lateinit var commonLineGraphContainer: GroupChartView

    // endregion

    // region system objects

    private lateinit var fragmentParentView: ViewGroup
    /**
     * Built in onCreate with this fragment as its view, so it must exist before onViewCreated
     * calls loadFluidDetails.
     */
    private lateinit var pdFluidDetailsPresenter: FluidDetailsPresenter
    private lateinit var lineChartPresenter: LineGraphPresenter

    // endregion

    // region private methods

    private fun initPresenter() {
        // TabletChecker holds the context only through a WeakReference, so the presenter's tablet
        // check does not pin the context.
        pdFluidDetailsPresenter = FluidDetailsPresenter(
            context,
            this,
            PageLoadTracker("fluid details"),
            ApiEndpoints.getPdFluid(),
            ApiEndpoints.validateOrder(),
            ApiEndpoints.getGetEditableOrderProperties(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(context)),
            AppSession.getInstance()
        )
    }

    /**
     * Converts 110dp to pixels, e.g. 220 px at density 2.0; with no context it falls back to the
     * raw value 110.
     */
    private fun getRowHeaderWidth(): Int {
        val context = context
        return if (context == null) 110 else UiUtils.dpToPx(context, 110f).toInt()
    }

    private fun setupTable(safeTableView: CustomTableView, safeContext: Context) {
        // Remeasures column widths before the adapter is attached, so the table starts from fresh
        // widths.
        safeTableView.remeasureColumnsWidth()
        safeContext.resources?.getDimension(R.dimen.labs_monthly_table_elevation)?.let { elevation ->
            ViewCompat.setElevation(safeTableView, elevation)
        }
        // The row header list gets its own, separate elevation from the margin_micro dimension.
        safeContext.resources?.getDimension(R.dimen.margin_micro)?.let { elevation ->
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }
        // The spec and setRowHeaderWidth below take the same width, so the formatted cells line up
        // with the row header column.
        val tableSizeSpec = TableSizeSpec(1,1,getRowHeaderWidth())
        val commentFormatter = CommentResolver(this)
        // One CommentResolver instance is shared by Formatters and by the expandable cell
        // formatter.
        val formatters = Formatters(tableSizeSpec = tableSizeSpec,commentFormatter = commentFormatter, labsExpandableCellFormatter =  LabsExpandableCellFormatter(safeContext,
            ResourceProviderFactory(safeContext), tableSizeSpec, commentFormatter, null))
        tableAdapter = WideColumnCornerAdapter(
            context = safeContext,
            formatters = formatters
        )
        safeTableView.setAdapter(tableAdapter)
        safeTableView.setRowHeaderWidth(getRowHeaderWidth())
    }

    private fun showLabCommentDialog(labCommentText: String) {
        // Does nothing when the fragment is detached and activity is null; otherwise shows a
        // cancelable information dialog with the comment text.
        activity?.let { activity ->
            val ft = activity.supportFragmentManager.beginTransaction()
            with(InformationDialogFragment.Companion) {
                val dialog = newInstance(labCommentText)
                dialog.isCancelable = true
                dialog.show(ft, InformationDialogFragment.getTag())
            }
        }
    }

   /**
    * Defers sizing until the parent's next global layout, when real heights are known. Height
    * wraps when the table is shorter than the parent, or else fills the parent less a 24dp margin,
    * e.g. a 1000 px parent with a 48 px margin gives 952. Width wraps when the table is narrower
    * than the display, and otherwise matches the parent.
    */
   private fun updateTableSize() {
        binding.pdFluidTableView.forceLayout()
        val tableLp = binding.pdFluidTableView.layoutParams
        // Throws if the container's parent is not a ViewGroup or fragmentParentView was never
        // assigned.
        val parent = fragmentParentView.parent as ViewGroup
        parent.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes each call size the table once, not on every
                // later layout pass.
                parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (binding.pdFluidTableView.height < parent.height) {
                    tableLp?.height = LinearLayout.LayoutParams.WRAP_CONTENT
                } else {
                    // With no context the height keeps its previous value.
                    context?.let { context ->
                        tableLp?.height =
                            parent.height - context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
                    }
                }
                if (binding.pdFluidTableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
                    tableLp?.width = LinearLayout.LayoutParams.WRAP_CONTENT
                } else {
                    tableLp?.width = LinearLayout.LayoutParams.MATCH_PARENT
                }
                binding.pdFluidTableView.layoutParams = tableLp
                binding.pdFluidTableView.forceLayout()
            }
        })
    }

    // endregion

    // region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be loaded before any presenter or request uses the patient or episode
        // ids.
        loadArguments()
        initPresenter()
        // The chart container must exist before LineGraphPresenter, which takes it as a
        // constructor argument.
        commonLineGraphContainer = GroupChartView(context, PageLoadTracker("fluid details"))
        lineChartPresenter = LineGraphPresenter(
            commonLineGraphContainer,
            PageLoadTracker("fluid details"),
            context,
            ApiEndpoints.getLineChart(),
            SchedulerTransformers()
        )
        // Initialised here so the presenter is ready before addGraphRequest in onViewCreated.
        lineChartPresenter.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FluidDetailsBinding.inflate(inflater, container, false)
        // A null container leaves fragmentParentView unassigned, and a later updateTableSize would
        // then fail.
        if (container != null) {
            fragmentParentView = container
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before the fluid load so tableAdapter exists when showTable is called.
        initViews(view)
        // The chart listener is registered before addGraphRequest so onChartViewReady is not missed.
        // Both loads need the patient id and the episode id; if either is missing nothing loads.
        patientMasterId?.let { patientId ->
            episodeOfCare?.episodeOfCareID?.let { episodeOfCareId ->
                commonLineGraphContainer.setOnChartViewConstructed(this)
                lineChartPresenter.addGraphRequest(patientId, GraphType.WeightEdwGraph.value, episodeOfCareId, "Daily Weight/EDW Chart")
            }
        }
        // Same guard as the chart request: the table loads only when both ids are present.
        patientMasterId?.let { patientId ->
            episodeOfCare?.episodeOfCareID?.let { episodeOfCareId ->
                pdFluidDetailsPresenter.loadFluidDetails(patientId, episodeOfCareId)
            }
        }
    }

    // endregion

    override fun showProgress() {
        super.showProgress()
        binding.progressBar.visibility = View.VISIBLE
    }

    // region protected methods

    protected fun initViews(view: View) {
        context?.let { safeContext -> setupTable(binding.pdFluidTableView, safeContext) }
    }

    // endregion

    // region callbacks

    override fun showPropertyDialog(orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean) {
        openOrderPropertyDialog(orderProperty, displayOrderDelayAlert)
    }

    override fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        // Multi-line highlighting follows the presenter's showWeekDay flag.
        tableAdapter.setHighlightMultiLine(pdFluidDetailsPresenter.showWeekDay)
        tableAdapter.setAllItems(
            columnHeaderList,
            rowHeaderList,
            cellValues
        )
        // Resizes on every data set, since the row and column counts change the table's measured
        // size.
        updateTableSize()
        // An empty row list leaves visibility unchanged, e.g. still GONE after showNoRecords.
        if (rowHeaderList.isNotEmpty()) {
            binding.noRecordsLayout.visibility = View.GONE
            binding.pdFluidTableView.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        binding.progressBar.visibility = View.GONE
    }

    override fun onChartViewReady(view: GroupChartView) {
        commonLineGraphContainer = view
        // Index 0 puts the chart above the container's other children, including the table.
        binding.pdFluidDetailsContainer.addView(commonLineGraphContainer, 0)
    }

    // endregion

    // region callbacks

    override fun onReviseRequested(
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        // Local copies let the null check and the destructuring work on stable values.
        val patientMasterId = patientMasterId
        val episodeId = episodeOfCare?.episodeOfCareID
        listOf(patientMasterId, episodeId).let { records ->
            if (records.all { it != null }) {
                val (patientId, episodeOfCareId) = records.filterNotNull()
                pdFluidDetailsPresenter.updateOrderProperty(
                    patientId,
                    orderProperty,
                    displayOrderDelayAlert, episodeOfCareId
                )
            }
        }
    }

    // endregion

    // region callbacks

    override fun onChartError(errorMessage: String?) {
        // Chart failures end the progress state before the message is shown.
        hideProgress()
        showErrorMessage(errorMessage)
    }

    // endregion

    // region callbacks

    override fun showNoRecords() {
        binding.progressBar.visibility = View.GONE
        // The table is hidden even when rows exist from before; showTable shows it again only on a
        // non-empty row list.
        binding.pdFluidTableView.visibility = View.GONE
        // The no-records layout appears only when no line chart was built, so a chart alone still
        // fills the screen.
        if (commonLineGraphContainer.chartItem?.getLineChart() == null) {
            binding.noRecordsLayout.visibility = View.VISIBLE
        }
    }

    override fun showUnitsColumn() {
        // Reveals the table column at index 1.
        binding.pdFluidTableView.showColumn(1)
    }


    // endregion

    // region OnTextSelectedListener methods


    override fun clearSelection() {
        // Clearing a selection is only recorded as a cancel click by the presenter.
        pdFluidDetailsPresenter.trackCancelClick()
    }

    override fun onTextSelected(comment: String) {
        // The analytics event is logged before the dialog opens, even if the fragment is detached
        // and no dialog then appears.
        AnalyticsTracker.instance.logEvent("labs_table", "fluid_details", "select", "show_lab_comment")
        showLabCommentDialog(comment)
    }

    // endregion

    // region EditableOrderPropertyView.ReviseListener methods

    override fun showOrderStatusWarning(
        key: String, value: String, orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean
    ) {
        // Forwards the edited key and value to the base fragment's onPropertyEdited handling.
        onPropertyEdited(key, value, orderProperty, displayOrderDelayAlert)
    }

    // endregion

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes the parent and display sizes, so the wrap or match decisions are made
        // again.
        updateTableSize()
    }

    override fun showProperties(
        editablePropertyApiToEditablePropertyItem: List<EditablePropertyItem>,
        displayOrderDelayAlert: Boolean
    ) {
        // Does nothing while detached; an empty list hides the parent's order card.
        context?.let { context ->
            if (editablePropertyApiToEditablePropertyItem.isNotEmpty()) {
                // On a phone layout inside PrescriptionDetailsActivity the toolbar elevation is
                // set from no_elevation while property cards are shown.
                if (isPhoneLayout && activity is PrescriptionDetailsActivity) {
                    val elevation = resources.getDimension(R.dimen.no_elevation)
                    (activity as PrescriptionDetailsActivity).toolbar.elevation = elevation
                }
                (getParentFragment() as? SectionContainerFragment)?.setCardVisibility(View.VISIBLE)
                // Each property gets its own view with this fragment as its ReviseListener; if the
                // parent is not a SectionContainerFragment the views are created but never added.
                editablePropertyApiToEditablePropertyItem.forEach { property ->
                    EditableOrderPropertyView(
                        context,
                        property,
                        displayOrderDelayAlert,
                        this@PdFluidDetailsFragment
                    ).also {
                        (getParentFragment() as? SectionContainerFragment)?.addOrderCardView(it)
                    }
                }
            } else {
                (getParentFragment() as? SectionContainerFragment)?.setCardVisibility(View.GONE)
            }
        }
    }
}
