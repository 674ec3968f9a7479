/*
 * Shows a patient's monthly lab results in a scrollable table whose data and expand state live in
 * a presenter owned by the parent LabsFragment. onCreate reads the patient, episode and modality
 * arguments, takes the parent's presenter and registers itself as its view. onCreateView then
 * builds the table and either redraws cells the presenter already holds or asks it to load them.
 * The view callbacks switch between progress, table and empty layouts, while taps, long presses
 * and row selections on the table are passed back to the presenter. setupTable has to run before
 * showTable or onRowsSelected, because both use the adapter it creates.
 */
package com.drarato.compass.ui.patientdetails.monthlylabs

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.view.ViewCompat

import com.drarato.compass.R
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.NoCornerAdapter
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
import com.drarato.compass.ui.patientdetails.fragments.LabsFragment
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory

class MonthlyLabsDetailFragment : BaseFragment(), CellEventListener,
    BaseTableAdapter.OnRowsSelectedListener, BaseTableAdapter.OnTextSelectedListener,
    MonthlyLabsDetailView {

    //region private variables
    private var patientMasterId: String? = null
    private var modalityTypeId: Int? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    private lateinit var monthlyLabsDetailsPresenter: MonthlyLabsDetailPresenter
    private lateinit var tableAdapter: NoCornerAdapter
    private lateinit var tableView: CustomTableView
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    /**
     * Recomputed on every read: 110dp in pixels for the current density, or a raw 110 when the
     * fragment is detached and has no context.
     */
    private val rowHeaderWidth: Int
        get() {
            return context?.let {
                UiUtils.dpToPx(it, 110f).toInt()
            } ?: 110
        }
    /**
     * Forwards table view events to the shared presenter; it is created in setupTable, after
     * onCreate has set the presenter.
     */
    private lateinit var tableListener: MonthlyLabsTableCallback
    //endregion

    companion object {
        private val TAG = "javaClass"

        /**
         * The values go into the arguments Bundle so they survive fragment recreation; onCreate
         * reads them back under the same keys, so the key strings must match there.
         */
        @JvmStatic
        fun newInstance(
            patientMasterId: String,
            episodeOfCare: EpisodeOfCareFHIRId,
            modalityTypeId: Int
        ) = MonthlyLabsDetailFragment().also {
            it.arguments = Bundle().apply {
                putString("patient_master_id", patientMasterId)
                putParcelable("episode_of_care", episodeOfCare)
                putInt("modality_type_id", modalityTypeId)
            }
        }
    }
    //region private methods

    private fun scrollToLastColumn() {
        // Index of the last column header, or -1 when the table has no columns.
        val lastColumn = tableView.columnHeaderLayoutManager.itemCount - 1
        tableView.showColumn(lastColumn)
        // Posted to run on a later message-queue pass, after the jump to the last column has been
        // handled.
        tableView.post { scrollToFirstColumn() }
    }

    private fun scrollToFirstColumn() {
        tableView.showColumn(0)
    }

    /**
     * Setup table view and adapter.
     */
    private fun setupTable(tableView: CustomTableView, context: Context) {
        tableView.remeasureColumnsWidth()
        context.resources?.getDimension(R.dimen.labs_monthly_table_elevation)
            ?.let { ViewCompat.setElevation(tableView, it) }
        context.resources?.getDimension(R.dimen.margin_micro)
            ?.let { ViewCompat.setElevation(tableView.rowHeaderRecyclerView, it) }

        // Single-line headers. The row header width, e.g. 110dp at density 2.5 gives 275px, is
        // applied to the table itself at the end of setup.
        val specs = TableSizeSpec(
            columnHeaderLevel = 1,
            rowHeaderLevel = 1,
            rowHeaderWidth = rowHeaderWidth
        )

        // These formatters get this fragment as their listener, which is how taps inside the table
        // reach its listener methods.
        val commentResolver = CommentResolver(this)
        val showMore = ShowMoreFormatter(this, true)
        val resourceProvider = ResourceProviderFactory(context)
        // The fragment is a CellEventListener, so expand and collapse events from the corner
        // header come to onCellClick and onCellLongClick, which expand or collapse all rows
        // through the presenter.
        val cornerHeader =
            CornerHeaderFormatter(expandCollapseListener = this, resourcesProvider = resourceProvider)
        val labsExpandableCellFormatter = LabsExpandableCellFormatter(
            context,
            resourceProvider,
            specs,
            commentResolver,
            showMore
        )

        // The same specs instance goes to the cell formatter and the adapter, so both size headers
        // and cells alike.
        val formatters = Formatters(
            tableSizeSpec = specs,
            showMoreFormatter = showMore,
            cornerHeaderFormatter = cornerHeader,
            commentFormatter = commentResolver,
            labsExpandableCellFormatter = labsExpandableCellFormatter

        )
        tableAdapter = NoCornerAdapter(context, formatters)
        // Needs the presenter that onCreate sets, so this method can run only after onCreate.
        tableListener = MonthlyLabsTableCallback(monthlyLabsDetailsPresenter)

        tableView.setTableViewListener(tableListener)
        // Starts expanded; showTable later replaces this with the presenter's showWeekDayInHeader
        // flag.
        tableAdapter.setExpanded2(true)
        tableView.setAdapter(tableAdapter)
        tableView.setRowHeaderWidth(rowHeaderWidth)
    }

    private fun showLabComment(labCommentText: String) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.supportFragmentManager?.apply {
            val informationDialogFragment = InformationDialogFragment.newInstance(labCommentText)
            informationDialogFragment.isCancelable = true
            informationDialogFragment.show(beginTransaction(), InformationDialogFragment.getTag())
        }
    }
    //endregion

    override fun onCellClick() {
        // A tap expands every row and a long press (onCellLongClick) collapses them; the presenter
        // keeps that state.
        monthlyLabsDetailsPresenter.expandAll()
    }

    override fun showNoRecords() {
        tableView.visibility = View.GONE
        noRecordsLayout.visibility = View.VISIBLE
    }

    override fun scrollToFirstRow() {
        tableView.showColumn(1)
    }

    override fun onTextSelected(comment: String) {
        // Records the comment tap for analytics before the dialog opens.
        AnalyticsTracker.instance.logEvent(
            "labs_table",
            "monthly_labs_details",
            "select",
            "show_lab_comment"
        )

        showLabComment(comment)
    }

    override fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        tableAdapter.setExpanded2(monthlyLabsDetailsPresenter.showWeekDayInHeader)
        tableAdapter.setAllItems(columnHeaderList, rowHeaderList, cellValues)

        // The corner label is set only in the expand-all state; otherwise the adapter keeps the
        // label it already has.
        if (monthlyLabsDetailsPresenter.isExpandAll) {
            tableAdapter.updateCornerHeaderLabel(true)
        }
        val layoutParams = tableView.layoutParams
        // Sizes come from the last layout pass. A table shorter than the screen wraps its content
        // and a taller one fills its parent; before the first layout the height is 0, so for
        // example 0 < 2000px gives WRAP_CONTENT.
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
        // Setting the params again makes the view lay itself out with the new sizes.
        tableView.layoutParams = layoutParams

    }

    protected fun initViews(rootView: View) {
        tableView = rootView.findViewById(R.id.monthlyLabs_table_view)
        noRecordsLayout = rootView.findViewById(R.id.no_records_layout)
        progressBar = rootView.findViewById(R.id.progress_bar)

        context?.let { setupTable(tableView, it) }
        // Cells the shared presenter still holds, for example after this view is recreated, are
        // drawn directly instead of being fetched again.
        if (monthlyLabsDetailsPresenter.cells.isNotEmpty()) {
            showTable(
                monthlyLabsDetailsPresenter.rowHeaders,
                monthlyLabsDetailsPresenter.columnHeaders,
                monthlyLabsDetailsPresenter.cells
            )
        } else {
            // No load is requested when there is no episode of care.
            episodeOfCare?.let {
                monthlyLabsDetailsPresenter.applyFilter(
                    true,
                    patientMasterId,
                    it.episodeOfCareID,
                    modalityTypeId
                )
            }
        }
    }

    override fun showError(errorMessage: String) {
        // Shows the table and hides the progress bar before the error message, so the screen is
        // not left on the spinner.
        showContent()
        showErrorMessage(errorMessage)
    }

    override fun showProgress() {
        tableView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posted so the scroll runs after the table has laid out for the new orientation.
            tableView.post { scrollToLastColumn() }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            patientMasterId = getString("patient_master_id")
            // getInt returns 0 when the key is absent.
            modalityTypeId = getInt("modality_type_id")
            episodeOfCare = getParcelable("episode_of_care")
        }

        // Throws if the parent is null or not a LabsFragment, so this fragment must be its
        // child.
        val labsDetailFragment = parentFragment as LabsFragment
        // The presenter belongs to the parent, so the rows, columns and cells it caches outlive
        // this fragment.
        monthlyLabsDetailsPresenter = labsDetailFragment.historyPresenter
        monthlyLabsDetailsPresenter.setView(this)
        monthlyLabsDetailsPresenter.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val rootView = inflater.inflate(R.layout.fragment_monthly_labs_detail, container, false)
        initViews(rootView)
        return rootView
    }

    override fun showContent() {
        tableView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun onRowsSelected(rowPosition: Int, colValues: MutableList<Int>) {
        // Only the first selected column is highlighted, so colValues needs at least one entry or
        // this throws; the presenter still receives the whole list.
        tableAdapter.selectCell(rowPosition, colValues[0])
        tableAdapter.refreshTable()
        // Both the row headers and the cells go back to the top so they stay in line after the
        // refresh.
        tableView.rowHeaderRecyclerView?.scrollToPosition(0)

        tableView.cellRecyclerView?.scrollToPosition(0)
        monthlyLabsDetailsPresenter.toggleCell(rowPosition, colValues)
    }

    override fun onCellLongClick() {
        monthlyLabsDetailsPresenter.collapseAll()
    }


}
