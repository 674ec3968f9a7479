/*
 * Shows a dialysis order's parameters as a one-column table: each parameter's name is a row header
 * and its value is the single cell in that row. The constructor sets the row header width and lays
 * out the recyclers at once. It then posts adapter creation and data loading to the view's message
 * queue, so both run after construction returns. The cell column is as wide as the view minus the
 * row header and three separators, and that width is set again after each configuration change.
 * The column header recycler is removed, so only row headers and cells are shown.
 */
package com.drarato.compass.ui.prescription.containers

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView

import com.evrencoskun.tableview.TableView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse
import com.drarato.compass.ui.custom.tableview.adapter.TableViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.MultiLineCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.decorations.BooleanListener
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.TableViewData
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ResourceProviderFactory

@SuppressLint("ViewConstructor")
class DialysisRxTableView(
    context: Context, private val dialysisOrder: DialysisRxDetailsResponse.DialysisOrder?
) : TableView(context), BooleanListener {
    private lateinit var tableAdapter: TableViewAdapter
    private lateinit var tableViewData: TableViewData


    /**
     * Adds one single-cell row per parameter, in list order. A null parameter or null value gives
     * an empty-string cell, and a null order or parameter list gives no rows.
     */
    private fun getCellData():  List<List<TableCell>> {
        val cellData = mutableListOf<List<TableCell>>()
        dialysisOrder?.dialysisParameters?.forEach { parameter ->
            val cell = TableCell(parameter?.value ?: "").apply {
                visible = true
            }
            cellData.add(mutableListOf(cell))
        }
        return cellData
    }
    /**
     * Headers and cells both walk the same parameter list, so the nth header lines up with the nth
     * cell row. Column headers and the last argument stay null.
     */
    private fun getTableData(): TableViewData {
        val headerList: ArrayList<TextCell> = arrayListOf()
        val valueList = getCellData()
        addRowHeaders(headerList)
        return TableViewData(headerList, null, valueList, null).apply {
            rowHeaderList = headerList
            cellValues = valueList
        }
    }
    private fun availableCellWidth() : Int {
         // Worked example: with a measured width of 1000 px, a 300 px row header and a 2 px
         // separator, the result is 1000 - 300 - 6 = 694 px. Before the first measure,
         // measuredWidth is 0 and the result is negative.
         return this.measuredWidth - rowHeaderWidth - (context.resources.getDimensionPixelSize(R.dimen.separator_width) * 3)
    }
    private fun addRowHeaders(headerList: ArrayList<TextCell>) {
        dialysisOrder?.dialysisParameters?.forEach { rowHeaderList ->
            headerList.add(TextCell(rowHeaderList?.name))
        }
    }

    private fun layoutRecyclerViews() {
        // With the column header gone, both recyclers only need a top separator margin. The cells
        // are moved right by the header width plus one separator so they sit beside the row
        // headers.
        removeView(columnHeaderRecyclerView)
        setPadding(
            resources.getDimensionPixelSize(R.dimen.separator_width),
            0,
            0,
            0
        )

        rowHeaderRecyclerView.layoutParams = FrameLayout.LayoutParams(rowHeaderWidth, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.separator_width)
        }

        cellRecyclerView.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.separator_width)
                leftMargin =
                    rowHeaderWidth + resources.getDimensionPixelSize(R.dimen.separator_width)
            }
            isNestedScrollingEnabled = false
        }
    }
    private fun initialize() {
        // Must run before layoutRecyclerViews and the posted createAdapter, because both read
        // rowHeaderWidth.
        rowHeaderWidth = resources.getDimensionPixelSize(R.dimen.table_140)
        layoutRecyclerViews()
        cellRecyclerView.isNestedScrollingEnabled = false
        rowHeaderRecyclerView.isNestedScrollingEnabled = false
        columnHeaderRecyclerView.isNestedScrollingEnabled = false
    }
    private fun stopAllScrolling() {
        cellRecyclerView.stopScroll()
        rowHeaderRecyclerView.stopScroll()
        columnHeaderRecyclerView.stopScroll()
    }
    private fun createAdapter() {
        val columnWidthList: HashMap<Int, Int> = hashMapOf()
        // Key 0 is the only column, and it gets all of the width left after the row header.
        columnWidthList[0] = availableCellWidth()
        val tableSizeSpec = TableSizeSpec(1, 1,  rowHeaderWidth, columnWidthList)
        tableAdapter = TableViewAdapter(
            context, Formatters(
                tableSizeSpec,
                cellFormatter = MultiLineCellFormatter(
                    context,
                    ResourceProviderFactory(context),tableSizeSpec = tableSizeSpec,
                )
            )
        )
        adapter = tableAdapter
    }
    private fun applyTableData() {
        tableViewData = getTableData()
        // This is null because getTableData passes no column headers, and it is handed to
        // setAllItems as is.
        val columnHeaderItems = tableViewData.columnHeaderList
        val rowHeaderItems = tableViewData.rowHeaderList
        tableAdapter.setAllItems(
            columnHeaderItems, rowHeaderItems, tableViewData.cellValues
        )
    }
    /**
     * Throws if no view with id corner_header_one_tv is in this hierarchy, because findViewById
     * then returns null.
     */
    override fun onToggled(isExpanded: Boolean) {
        findViewById<TextView>(R.id.corner_header_one_tv).setText(
            if (isExpanded) R.string.expand_all else R.string.collapse_all
        )
    }

    /**
     * Stops all three lists, resets the cell list to match its parent's width and scrolls back to
     * column 0 before the normal redraw.
     */
    override fun invalidate() {
        stopAllScrolling()
        val layoutParams = cellRecyclerView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        cellRecyclerView.layoutParams = layoutParams
        scrollToColumnPosition(0)
        super.invalidate()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted, so it runs after the new configuration has been applied. On phones the layout is
        // reset first; on all devices column 0 is then resized to the new available width.
        post {
            if (!UiUtils.isTablet(context)) {
                invalidate()
            }
            val columnWidthList: HashMap<Int, Int> = hashMapOf()
            columnWidthList[0] = availableCellWidth()
            tableAdapter.setCustomColumnWidths(columnWidthList)
        }
    }
    override fun onFinishInflate() {
        // Row headers clip to their bounds outline. Selection colors and multi-touch splitting are
        // turned off before the base class finishes inflation.
        rowHeaderRecyclerView.outlineProvider = ViewOutlineProvider.BOUNDS
        setIgnoreSelectionColors(true)
        setMotionEventSplittingEnabled(false)
        super.onFinishInflate()
    }
    /**
     * Runs after the property initializers. The posted block runs later, so tableAdapter is not
     * set until then.
     */
    init {
        initialize()
        post {
            createAdapter()
            applyTableData()
        }
    }

    companion object
}
