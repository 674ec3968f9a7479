package com.drarato.compass.ui.adequacy

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.RowHeaderAdapter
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
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference

class AdequacyDetailsFragment : BaseSectionFragment(), CellEventListener,
    BaseTableAdapter.OnRowsSelectedListener, BaseTableAdapter.OnTextSelectedListener,
    AdequacyDetailsView {
    private var documentTypeId: String? = null
    private var patientMasterId: String? = null
    private var modalityTypeId: Int? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null

    private lateinit var presenter: AdequacyDetailPresenter
    private var parentFragment: BaseFragment? = null

    private lateinit var tableAdapter: RowHeaderAdapter
    private lateinit var tableView: CustomTableView
    private lateinit var tableListener: AdequacyTableListener
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var progressBar: ProgressBar

    /**
     * Scrolls the table view to the last column.
     *
     * @param instance The instance of [AdequacyDetailsFragment] to scroll.
     */
    private fun scrollToLastColumn(instance: AdequacyDetailsFragment) {
        // Index of the last column; itemCount is the number of column headers.
        val lastColumnPosition: Int = instance.tableView.columnHeaderLayoutManager.itemCount - 1
        instance.tableView.scrollToColumnPosition(lastColumnPosition)
        // Posting the jump back to column 0 runs it on a later frame, after the scroll to the last
        // column has been applied, so the table ends at its start.
        instance.tableView.post {
            scrollToFirstColumn(instance)
        }
    }

    /**
     * Scrolls the table view to the first column.
     *
     * @param instance The instance of [AdequacyDetailsFragment] to scroll.
     */
    private fun scrollToFirstColumn(instance: AdequacyDetailsFragment) {
        instance.tableView.scrollToColumnPosition(0)
    }

    /**
     * Calculates the width of the row header in pixels.
     *
     * @return The row header width in pixels.
     */
    private fun getRowHeaderWidth(): Int {
        return this.context?.let {
            // Converts 110 dp to pixels; at density 2.0 this gives 220 px. Without a context it
            // falls back to 110 raw pixels.
            UiUtils.dpToPx(it, 110f).toInt()
        } ?: 110
    }

    /**
     * Configures the table view with appropriate UI elements and listeners.
     *
     * @param tableView The table view to be configured.
     * @param context The context used to access resources.
     */
    private fun setupTableView(tableView: CustomTableView, context: Context) {
        tableView.remeasureColumnsWidth()
        context.resources?.let {
            ViewCompat.setElevation(
                tableView,
                it.getDimension(R.dimen.labs_monthly_table_elevation)
            )
            ViewCompat.setElevation(
                tableView.getRowHeaderRecyclerView(),
                it.getDimension(R.dimen.margin_micro)
            )
        }
        val tableSizeSpec = TableSizeSpec(1, 1, getRowHeaderWidth())
        val commentFormatter = CommentResolver(this)
        val showMoreFormatter = ShowMoreFormatter(this, true)
        val resourceProviderFactory = ResourceProviderFactory(context)

        val formatters = Formatters(
            tableSizeSpec,
            showMoreFormatter,
            CornerHeaderFormatter(
                expandCollapseListener = this, resourcesProvider = resourceProviderFactory
            ),
            commentFormatter,
            cellFormatter = LabsExpandableCellFormatter(
                context, resourceProviderFactory, tableSizeSpec, commentFormatter, showMoreFormatter
            )
        )
        tableAdapter = RowHeaderAdapter(context, formatters)
        // Needs presenter, which onCreate sets before the view is created.
        tableListener = AdequacyTableListener(presenter)
        tableView.setTableViewListener(tableListener)
        tableAdapter.setExpanded2(true)
        tableView.setAdapter(tableAdapter)
        // Uses the same width that TableSizeSpec was built with, so the header and the formatters
        // agree.
        tableView.setRowHeaderWidth(getRowHeaderWidth())
    }

    /**
     * Displays a comment dialog for the selected lab.
     *
     * @param comment The comment text to display.
     */
    private fun showLabCommentDialog(comment: String) {
        // A fragment with no activity shows no dialog.
        activity?.let {
            val ft: FragmentTransaction = it.supportFragmentManager.beginTransaction()
            val dialog = InformationDialogFragment.newInstance(comment)
            dialog.isCancelable = true
            dialog.show(ft, InformationDialogFragment.getTag())
        }
    }

    /**
     * Handles cell click events in the table view.
     */
    override fun onCellClick() {
        // A tap expands every row and a long press collapses them all.
        presenter.expandAll()
    }

    /**
     * Displays a message when no records are available.
     */
    override fun showNoRecords() {
        // Exactly one of the table, spinner and no-records panel is visible here.
        tableView.visibility = View.GONE
        progressBar.visibility = View.GONE
        noRecordsLayout.visibility = View.VISIBLE
    }

    /**
     * Scrolls the table view to the first data column.
     */
    override fun scrollToFirstDataColumn() {
        // Position 1 is the first data column, one past the position 0 used by
        // scrollToFirstColumn.
        tableView.scrollToColumnPosition(1)
    }

    /**
     * Handles text selection events in the table view.
     *
     * @param comment The text selected in the table.
     */
    override fun onTextSelected(comment: String) {
        // Logs the event before the dialog opens, even if no dialog can be shown.
        AnalyticsTracker.instance.trackEvent("labs_table", "adequacy_details", "select", "show_lab_comment")
        showLabCommentDialog(comment)
    }

    /**
     * Displays the table data in the view.
     *
     * @param rowHeaderList List of row header cells.
     * @param columnHeaderList List of column header cells.
     * @param cellValues List of lists containing cell data.
     */
    override fun showTableData(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        // Set before the items are loaded so they are bound with the current week-day setting.
        tableAdapter.setHighlightMultiLine(presenter.isShowWeekDay())
        tableAdapter.setAllItems(
            columnHeaderList, rowHeaderList, cellValues
        )
        val layoutParams = tableView.layoutParams
        // Compares the current measured size with the screen. A table smaller than the display
        // wraps its content, otherwise it fills the parent. Before the first layout the height is
        // 0, so it always wraps.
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
        // Reassigning the params makes the view lay itself out again with the new sizes.
        tableView.layoutParams = layoutParams
    }

    /**
     * Displays an error message in the view.
     *
     * @param errorMessage The error message to display.
     */
    override fun showError(errorMessage: String) {
        // Shows the table and hides the spinner first, so the message is not hidden behind the
        // loading state.
        showContent()
        showErrorMessage(errorMessage)
    }

    /**
     * Binds views to the layout and initializes the table view.
     *
     * @param view The parent view inflated by the fragment.
     */
    protected fun bindViews(view: View) {
        tableView = view.findViewById(R.id.adequacy_table_view)
        progressBar = view.findViewById(R.id.progress_bar)
        noRecordsLayout = view.findViewById(R.id.no_records_layout)

        // Without a context the table is not configured, and the adapter field stays uninitialised
        // for later calls.
        context?.let { setupTableView(tableView, it) }

        // Data loads only when an episode of care was passed in. Otherwise the table stays empty
        // and no loading state is shown.
        episodeOfCare?.also {
            presenter.loadAdequacyDetail(
                true, patientMasterId, it.episodeOfCareID,
                modalityTypeId
            )
        }
    }

    /**
     * Displays a loading indicator in the view.
     */
    override fun showLoading() {
        // Hides the no-records panel too, so a reload after an empty result does not leave it
        // showing.
        tableView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        noRecordsLayout.visibility = View.GONE
    }

    /**
     * Handles configuration changes, such as screen orientation.
     *
     * @param newConfig The updated configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posted so the scroll runs after the table has been laid out in the new orientation.
            tableView.post {
                scrollToLastColumn(this)
            }
        }
    }

    companion object Factory {
        private val TAG = AdequacyDetailsFragment::class.java.name

        val tag: String
            get() = TAG

        /**
         * Creates a new instance of [AdequacyDetailsFragment].
         *
         * @param documentTypeID The document type ID.
         * @param patientMasterId The patient master ID.
         * @param episodeOfCare The episode of care details.
         * @param modalityTypeId The modality type ID.
         * @return A new instance of [AdequacyDetailsFragment].
         */
        @JvmStatic
        fun newInstance(
            documentTypeID: String,
            patientMasterId: String,
            episodeOfCare: EpisodeOfCareFHIRId,
            modalityTypeId: Int,
        ): AdequacyDetailsFragment {
            val fragment = AdequacyDetailsFragment()
            val bundle = Bundle().apply {
                // These keys must match the ones read in onCreate. The arguments bundle is kept
                // when the fragment is recreated.
                putString("document_type_id", documentTypeID)
                putString("patient_master_id", patientMasterId)
                putParcelable("episode_of_care", episodeOfCare)
                putInt("modality_type_id", modalityTypeId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState Saved state from the previous instance, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field stays null, episodeOfCare is null, and bindViews never
        // starts a load.
        arguments?.let {
            documentTypeId = it.getString("document_type_id")
            patientMasterId = it.getString("patient_master_id")
            // Bundle.getInt returns 0 when the key is absent, so modalityTypeId is never null once
            // arguments exist.
            modalityTypeId = it.getInt("modality_type_id")
            episodeOfCare = it.getParcelable("episode_of_care")
        }
        // The presenter must exist before onCreateView, because bindViews hands it to the table
        // listener and uses it to load.
        presenter = AdequacyDetailPresenter(
            context,
            PageLoadTracker("prescription details"),
            this,
            ApiEndpoints.getAdequacy(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(context))
        )
    }

    /**
     * Called to create the fragment's view hierarchy.
     *
     * @param inflater The LayoutInflater object to inflate views.
     * @param container The parent ViewGroup to attach the view to.
     * @param savedInstanceState Saved state from the previous instance, if any.
     * @return The view for the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_adequacy_detail, container, false)
        bindViews(rootView)
        return rootView
    }

    /**
     * Called when the fragment is being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter when the fragment is destroyed, not when its view is.
        presenter.release()
    }

    /**
     * Displays the main content in the view.
     */
    override fun showContent() {
        // Leaves noRecordsLayout as it is. showLoading or showNoRecords set it.
        tableView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    /**
     * Handles cell long click events in the table view.
     */
    override fun onCellLongClick() {
        presenter.collapseAll()
    }

    /**
     * Handles row selection events in the table view.
     *
     * @param rowPosition The selected row index.
     * @param columnPosition List of selected column indices.
     */
    override fun onRowsSelected(rowPosition: Int, columnPosition: MutableList<Int>) {
        // Only the first selected column is used. An empty column list throws
        // IndexOutOfBoundsException.
        tableAdapter.selectCell(rowPosition, columnPosition[0])
        tableAdapter.refreshTable()
        // Both lists are reset to the top together so row headers stay lined up with their cells.
        tableView.rowHeaderRecyclerView?.scrollToPosition(0)
        tableView.cellRecyclerView?.scrollToPosition(0)
        // The adapter's selection is updated before the presenter is told of the click.
        presenter.onCellClicked(rowPosition, columnPosition)
    }

    /**
     * Sets the parent fragment for this fragment.
     *
     * @param parent The parent [BaseFragment].
     */
    fun setParentFragment(parent: BaseFragment) {
        parentFragment = parent
    }
}
