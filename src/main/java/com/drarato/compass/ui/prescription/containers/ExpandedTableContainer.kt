/*
 * Builds a card that holds a table of a prescription accordion's children, and serves as the view
 * for a PrescriptionPresenterImpl that it creates with itself as that view. createExpandedView
 * inflates the card, sets its margins and elevation, gives the children to the presenter, and
 * fixes the table height from the full data set. The table adapter is created only on the first
 * showVisibleData call, and the rows shown are always taken from the presenter's visibleData.
 * After that, header taps toggle a column's accordion, and cell taps expand or collapse
 * everything. Row selection switches the show-more formatter between expanded and collapsed.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrencoskun.tableview.listener.ITableViewListener
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.ExpandableTableViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CornerHeaderFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.ShowMoreFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.CellEventListener
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.patientdetails.requests.TableViewData
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.ui.prescription.delayorder.PrescriptionPresenter
import com.drarato.compass.ui.prescription.delayorder.PrescriptionPresenterImpl
import com.drarato.compass.ui.prescription.delayorder.PrescriptionView
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory

class ExpandedTableContainer(dynamicContainerParameters: DynamicContainerParameters) : PrescriptionView, ITableViewListener, CellEventListener, BaseTableAdapter.OnRowsSelectedListener {

    private lateinit var tableAdapter: ExpandableTableViewAdapter
    private val context: Context = dynamicContainerParameters.context
    /**
     * The presenter gets this object as its view, so its display callbacks come back to the
     * overrides below.
     */
    private val presenter: PrescriptionPresenter = PrescriptionPresenterImpl(
        context,
        this,
        dynamicContainerParameters.pageLoadTracker,
        SchedulerTransformers()
    )
    /**
     * Makes sure setupTable, and so the adapter, is created only once. The lateinit tableAdapter
     * is set by that first call.
     */
    private var initialized = false
    /**
     * Set through showAccordionCount. A value above 0 starts a new adapter expanded and lets cell
     * taps expand or collapse all.
     */
    private var selectedPosition = 0
    /**
     * Holds only 0 or 1, and flips on each onRowsSelected call.
     */
    private var sortToggle = 0
    /**
     * Read by ShowMoreFormatter only when the adapter is built, which happens on the first
     * showVisibleData call.
     */
    private var filterActive = false
    private var tableView: CustomTableView? = null
    private var noRecordsLayout: LinearLayout? = null
    /**
     * Converted from 110 dp on each read; for example, a density of 2 gives 220 px.
     */
    private val rowHeaderWidth: Int
        get() = UiUtils.dpToPx(context, 110f).toInt()

    private fun setupTable() {
        createTableAdapter()
        // Forwards every toggle state from the presenter to the table view.
        presenter.setToggleListener { state -> tableView?.onToggled(state) }
    }

    private fun createTableAdapter() {
        // Left empty, so no column has a preferred width.
        val preferredColumnWidths = HashMap<Int, Int>()
        val tableSizeSpec = TableSizeSpec(1, 1, rowHeaderWidth, preferredColumnWidths)
        val rp = ResourceProviderFactory(context)
        val cornerHeaderFormatter = CornerHeaderFormatter(expandCollapseListener = this, resourcesProvider = rp)
        val showMoreFormatter = ShowMoreFormatter(this, filterActive)
        val cellFormatter = MultiLineCellFormatter(context, rp, null, showMoreFormatter, tableSizeSpec)
        val formatters = Formatters(tableSizeSpec, cornerHeaderFormatter = cornerHeaderFormatter, cellFormatter = cellFormatter)
        tableAdapter = ExpandableTableViewAdapter(context, formatters)
        // A selectedPosition reported before the adapter was built makes the table start expanded.
        if (selectedPosition > 0) {
            tableAdapter.expanded = true
        }
        tableView?.adapter = tableAdapter
    }

    /**
     * Each header list that is present but empty is reported to the table. A null list skips that
     * report and counts as zero rows for the height. For example, a cell height of 40 px and 5
     * rows gives 40 × 6 = 240, plus 5, which is 245 px.
     */
    private fun updateTableHeight(rowHeaderList: List<TableCell>?, columnHeaderList: List<DataCell>?) {
        if (columnHeaderList?.isEmpty() == true) {
            tableView?.onEmptyColumnHeaders()
        }
        if (rowHeaderList?.isEmpty() == true) {
            tableView?.onEmptyRowHeaders()
        }
        tableView?.setRowHeaderWidth(rowHeaderWidth)
        val cellHeight = context.resources.getDimensionPixelSize(R.dimen.table_view_cell_height)

        // One cell height per row plus the column header row, and one pixel per row divider
        val pxHeaderHeight = cellHeight * (rowHeaderList.orEmpty().size + 1)
        val pxTableHeight = pxHeaderHeight + rowHeaderList.orEmpty().size
        val layoutParams = tableView?.layoutParams
        layoutParams?.height = pxTableHeight
        tableView?.layoutParams = layoutParams
    }

    /**
     * A null tabAccordion returns the card styled but with no listener, no data and no height set.
     * The table view is found and initialized before any data is given to the presenter.
     */
    fun createExpandedView(tabAccordion: Child?): CardView {
        val expandedTabularContainer = View.inflate(context, R.layout.layout_expanded_tabular_container, null) as CardView
        tableView = expandedTabularContainer.findViewById(R.id.expanded_container_table_view)

        val margin = context.resources.getDimension(R.dimen.margin_normal).toInt()
        // The card wraps its width and fills its height, with margins at the top, right and bottom
        // but none on the left.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lp.setMargins(0, margin, margin, margin)
        expandedTabularContainer.layoutParams = lp
        noRecordsLayout = expandedTabularContainer.findViewById(R.id.no_records_layout)
        tableView?.initialize()
        tableView?.let {
            ViewCompat.setElevation(
                it,
                context.resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
            ViewCompat.setElevation(
                it.rowHeaderRecyclerView,
                context.resources.getDimension(R.dimen.margin_micro)
            )
        }
        if (null == tabAccordion) {
            return expandedTabularContainer
        }
        tableView?.setTableViewListener(this)
        tableView?.setHasFixedWidth(true)
        presenter.setData(tabAccordion.children, false)
        // The height is set from allData, so it covers every row, not just the visible ones.
        val tableViewData = presenter.allData
        updateTableHeight(tableViewData.rowHeaderList, tableViewData.columnHeaderList)

        return expandedTabularContainer
    }

    override fun showAccordionCount(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    /**
     * The rows are always taken from presenter.visibleData rather than from the tableViewData
     * argument. The adapter is created only on the first call.
     */
    override fun showVisibleData(tableViewData: TableViewData, indicatorCount: Boolean) {
        tableView?.visibility = View.VISIBLE
        noRecordsLayout?.visibility = View.GONE
        filterActive = indicatorCount
        if (!initialized) {
            setupTable()
            initialized = true
        }
        tableAdapter.setAllItems(
            presenter.visibleData.columnHeaderList,
            presenter.visibleData.rowHeaderList,
            presenter.visibleData.cellValues
        )
    }

    override fun hideProgress() {
        /*NOP*/
    }

    override fun showProgress() {
        /*NOP*/
    }

    /**
     * Hides the table and shows the no-records layout, the reverse of showVisibleData.
     */
    override fun showEmpty() {
        tableView?.visibility = View.GONE
        noRecordsLayout?.visibility = View.VISIBLE
    }

    override fun showErrorMessage(error: String?) {
        /*NOP*/
    }

    /**
     * A single tap does the same thing as a long press.
     */
    override fun onColumnHeaderClicked(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        onColumnHeaderLongPressed(columnHeaderView, columnPosition)
    }

    // Toggles the accordion of the given column and redraws the filtered data
    override fun onColumnHeaderLongPressed(columnHeaderView: RecyclerView.ViewHolder, columnPosition: Int) {
        // The table is redrawn only when toggleAccordion returns true. showProgress does nothing
        // here.
        if (presenter.toggleAccordion(columnPosition)) {
            showProgress()
            val tableViewData = presenter.visibleData
            showVisibleData(tableViewData, false)
        }
    }

    override fun onRowHeaderClicked(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {
        /*NOP*/
    }

    override fun onRowHeaderLongPressed(rowHeaderView: RecyclerView.ViewHolder, rowPosition: Int) {
        /*NOP*/
    }

    /**
     * Each call flips sortToggle between 0 and 1 and sets the show-more state to match.
     */
    override fun onRowsSelected(columnPosition: Int, selectedRows: MutableList<Int>) {
        if (sortToggle == 0) {
            sortToggle = 1
            tableAdapter.formatters.showMoreFormatter?.setExpanded(true)
        } else {
            sortToggle = 0
            tableAdapter.formatters.showMoreFormatter?.setExpanded(false)
        }
        // Both recycler views scroll to the top together, so the row headers stay lined up with
        // the cells after the refresh.
        tableView?.let { table ->
            table.rowHeaderRecyclerView?.scrollToPosition(0)
            table.cellRecyclerView?.scrollToPosition(0)
        }
        tableAdapter.refreshTable()
    }

    /**
     * Only has an effect when selectedPosition is above 0. It expands every accordion and then
     * redraws the visible data.
     */
    override fun onCellClick() {
        if (selectedPosition > 0) {
            presenter.expandAll()
            presenter.visibleData.also {
                showVisibleData(it, false)
            }
        }
    }

    /**
     * The long-press counterpart of onCellClick: it collapses every accordion under the same
     * selectedPosition check.
     */
    override fun onCellLongClick() {
        if (selectedPosition > 0) {
            presenter.collapseAll()
            presenter.visibleData.also { showVisibleData(it, false) }
        }
    }
}
