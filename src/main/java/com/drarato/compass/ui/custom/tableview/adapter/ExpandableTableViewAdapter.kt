/*
 * Binds rows, column headers and cells for a grid table in which a cell can either show one text
 * or, when expanded, split into one sub-column per tab-separated part. The holder class for each
 * header is chosen from the header level in formatters.tableSizeSpec, where 2 means two-line
 * headers, and the same test picks the casts when binding, so creation and binding must agree.
 * Binding a column header can cache that column's width in columnWidths, and cell binding prefers
 * that cached width over the spec's width before handing the result to the base class. Rows are
 * trimmed by pageSize when items are set, and alignRule places the text of non-sortable column
 * headers.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.R
import com.drarato.compass.binding.TableViewCellBinding
import com.drarato.compass.binding.TableViewColumnHeaderBinding
import com.drarato.compass.binding.TableViewRowHeaderBinding
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderCellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderTwoViewHolder
import com.drarato.compass.ui.custom.tableview.holder.CoreCellViews
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderTextViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderViewHolder
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TableRowModel
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.UiUtils

class ExpandableTableViewAdapter(
    context: Context,
    formatters: Formatters
) : BaseTableAdapter(context, formatters) {

    /**
     * RelativeLayout rule added to the text of non-sortable column headers in
     * populateColumnHeader; it changes only through setAlignRule.
     */
    private var alignRule = RelativeLayout.CENTER_HORIZONTAL
    /**
     * Row limit read only when setAllItems runs, so a change takes effect on the next call; 0 or
     * less means no limit.
     */
    private var pageSize = 0

    init {
        // Sets the default width to 110 dp converted to pixels, on the tableSizeSpec object held
        // by formatters, so any other user of the same Formatters sees this default too.
        formatters.tableSizeSpec.defaultColumnWidth = UiUtils.dpToPx(context, 110F).toInt()
    }

    /**
     * A single view type is used, so the header level, not the view type, decides which holder
     * class is made.
     */
    override fun getRowHeaderItemViewType(position: Int) = 0

    override fun getColumnHeaderItemViewType(position: Int) = 0

    /**
     * Uses the corner formatter's view when that formatter exists and returns a view; otherwise
     * the base class builds the default corner.
     */
    override fun onCreateCornerView() = formatters.cornerHeaderFormatter?.createView(expanded)
        ?: createCornerView()

    override fun onCreateCellViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder {
        val layoutBinding = TableViewCellBinding.inflate(inflater, parent, false)
        // Bundles the inflated layout's views so that CellViewHolder and the formatters reach them
        // through cellViews rather than through the binding.
        val coreCellViews = CoreCellViews(
            layoutBinding.cellText,
            layoutBinding.commentIcon,
            layoutBinding.cellsContainer,
            layoutBinding.container,
            layoutBinding.showMoreText,
            layoutBinding.root
        )
        return CellViewHolder(coreCellViews, formatters)
    }

    override fun onCreateColumnHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder {
        val binding = TableViewColumnHeaderBinding.inflate(inflater, parent, false)
        // This test on columnHeaderLevel must match the one in onBindColumnHeaderViewHolder. Otherwise
        // the cast there gets the wrong holder class.
        return if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            ColumnHeaderTwoViewHolder(binding)
        } else {
            ColumnHeaderCellViewHolder(binding)
        }
    }

    override fun onCreateRowHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder {
        val rowHeaderBinding = TableViewRowHeaderBinding.inflate(inflater, parent, false)
        // This test on rowHeaderLevel must match the one in onBindRowHeaderViewHolder. Otherwise the
        // holder and model casts there fail.
        return if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
            RowHeaderViewHolder(rowHeaderBinding)
        } else {
            RowHeaderTextViewHolder(rowHeaderBinding)
        }
    }

    override fun onBindRowHeaderViewHolder(
        holder: AbstractViewHolder,
        rowHeader: Any,
        rowPosition: Int
    ) {
        // A holder made in onCreateRowHeaderViewHolder when rowHeaderLevel equals 2 is bound as a
        // RowHeaderViewHolder with a TableCell. Every other holder is bound as text.
        if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
            // The row header model must be a TableCell here, because the two-line holder shows
            // both its text and its subtitle.
            populateRowHeader(holder as RowHeaderViewHolder, rowHeader as TableCell, rowPosition)
        } else {
            bindRowHeader(holder as RowHeaderTextViewHolder, rowHeader as TextCell, rowPosition)
        }
    }

    override fun onBindColumnHeaderViewHolder(
        holder: AbstractViewHolder,
        columnHeaderItemModel: Any,
        columnPosition: Int
    ) {
        if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            populateDoubleHeader(
                holder as ColumnHeaderTwoViewHolder,
                columnHeaderItemModel as TableRowModel,
                columnPosition
            )
        } else {
            populateColumnHeader(
                holder as ColumnHeaderCellViewHolder,
                columnHeaderItemModel as DataCell,
                columnPosition
            )
        }
        // Every column header model must also be a TableCell, whatever the header level, because
        // its isChecked flag decides the highlight.
        val isChecked = (columnHeaderItemModel as TableCell).isChecked
        holder as ColumnHeaderCellViewHolder
        holder.highlighted = isChecked
        // Runs after highlighted is set, so that the background reflects the new state.
        bindColumnHeaderBackground(holder)
    }

    override fun onBindCellViewHolder(
        holder: AbstractViewHolder,
        cellItemModel: Any,
        column: Int,
        row: Int
    ) {
        val cell = cellItemModel as TableCell
        val viewHolder = holder as CellViewHolder
        // A cell whose model is not checked is bound as disabled.
        viewHolder.enabled = cell.isChecked
        // Show-more and comment state are bound for this position before the content, since a
        // reused holder can still carry another cell's state.
        viewHolder.bindShowMore(row, listOf(column))
        viewHolder.bindComment("")
        var finalWidth = formatters.tableSizeSpec.getColumnWidth(column)
        // Prefers the width cached while binding the column header. For example, the spec gives
        // 300 px and columnWidths holds 280 for this column, so 280 is used.
        finalWidth = columnWidths[column] ?: finalWidth
        // The split layout is used only when the holder is expanded and the cell has no comment; a
        // commented cell keeps the single-text layout so that its comment text stays readable.
        if (isCellExpanded(viewHolder) && !cell.isCommented) {
            formatters.baseExpandableCellFormatter?.bindSplitCell(viewHolder, cell, column)
        } else {
            // bindCellText may return a different width, and that width is what the base class
            // receives.
            finalWidth = populateCellText(viewHolder, cell, finalWidth, column, row)
        }
        bindCellBackground(row, viewHolder)
        // Both views are asked to re-measure, because the text or the sub-column children may have
        // changed size for this binding.
        viewHolder.cellViews.cellText.requestLayout()
        viewHolder.cellViews.cellText.forceLayout()
        viewHolder.itemView.requestLayout()
        viewHolder.itemView.forceLayout()
        super.bindCell(holder, cellItemModel, column, row, finalWidth)
    }

    /**
     * Shows the single text view and hides the split container, the opposite of what bindSplitCell
     * does, then fills in the text and its colour.
     */
    private fun populateCellText(
        viewHolder: CellViewHolder,
        cell: TableCell,
        finalWidth: Int,
        column: Int,
        row: Int
    ): Int {
        var finalWidth = finalWidth
        viewHolder.cellViews.cellText.visibility = View.VISIBLE
        viewHolder.cellViews.cellsContainer.visibility = View.GONE
        if (!TextUtils.isEmpty(cell.text)) {
            viewHolder.cellViews.cellText.text = cell.text
            // The width may be changed only when there is text; an empty cell keeps the width it
            // was given.
            finalWidth = bindCellText(column, row, cell, viewHolder, finalWidth)
            // Text containing this font tag has its colour set by the tag, so no colour is applied
            // to the view.
            if (cell.text?.contains("<font color=#FF6B6B>") == true) {
                // The text carries its own color
            } else if (!cell.visible) {
                viewHolder.cellViews.cellText.setTextColor(
                    viewHolder.cellViews.cellText.context.getColor(
                        R.color.labs_table_red
                    )
                )
            } else {
                viewHolder.cellViews.cellText.setTextColor(
                    viewHolder.cellViews.cellText.context.getColor(
                        R.color.signin_text
                    )
                )
            }
        } else {
            // Empty or null text shows a dash instead of a blank cell.
            viewHolder.cellViews.cellText.text = "–"
        }
        return finalWidth
    }

    /**
     * Rebinds every column header and cell, which re-reads widths, checked states and expanded
     * states. Row headers are not notified.
     */
    fun refreshTable() {
        columnHeaderRecyclerViewAdapter?.notifyDataSetChanged()
        cellRecyclerViewAdapter?.notifyCellDataSetChanged()
    }

    private fun populateRowHeader(holder: RowHeaderViewHolder, cell: TableCell, row: Int) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Every row header takes the fixed cell height from resources, so it lines up with its row
        // of cells.
        params.height = context.resources.getDimensionPixelSize(R.dimen.table_view_cell_height)
        holder.rowHeaderContainer.layoutParams = params
        holder.rowHeaderOne.text = cell.text
        holder.rowHeaderTwo.text = cell.subtitle
        // Rows alternate in colour: row 0 gets the alternate colour, row 1 gets white, row 2 gets
        // the alternate colour again.
        if (row % 2 == 0) {
            holder.rowHeaderContainer.setBackgroundColor(
                holder.rowHeaderContainer.context
                    .getColor(R.color.table_view_alternate_row_color)
            )
        } else {
            holder.rowHeaderContainer.setBackgroundColor(
                holder.rowHeaderContainer
                    .context.getColor(R.color.white)
            )
        }
    }

    private fun populateColumnHeader(
        holder: ColumnHeaderCellViewHolder, cell: DataCell,
        column: Int
    ) {
        holder.columnHeaderOne.text = cell.text
        holder.columnHeaderOne.gravity = Gravity.NO_GRAVITY
        // A sortable header is fully laid out by the base class using the model's own width. The
        // branch below handles only plain headers.
        if (isColumnSortable(cell)) {
            bindColumnHeader(holder, cell, cell.width, column)
        } else {
            holder.columnHeaderOne.visibility = View.VISIBLE
            holder.cellsContainer.visibility = View.GONE
            holder.cellLayout.visibility = View.VISIBLE
            holder.columnHeaderOne.text = cell.text
            val layoutParams = holder.columnHeaderOne.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(alignRule)
            holder.columnHeaderOne.layoutParams = layoutParams
            val itemParams = holder.itemView.layoutParams
            // The width comes from the spec, not from cell.width, for non-sortable headers.
            val columnWidth = formatters.tableSizeSpec.getColumnWidth(column)
            itemParams.width = columnWidth
            holder.itemView.layoutParams = itemParams
            holder.itemView.forceLayout()
            // Caches the width so that onBindCellViewHolder sizes the cells in this column to match.
            columnWidths[column] = columnWidth
        }
    }

    /**
     * Fills a two-line column header and sizes it to the spec's column width.
     */
    private fun populateDoubleHeader(
        holder: ColumnHeaderTwoViewHolder, model: TableRowModel,
        column: Int
    ) {
        holder.columnHeaderOne.text = model.text
        holder.columnHeaderTwo.text = model.subtitle
        holder.columnHeaderOne.requestLayout()
        holder.columnHeaderTwo.requestLayout()
        val params = holder.itemView.layoutParams
        params.width = formatters.tableSizeSpec.getColumnWidth(column)
        holder.itemView.layoutParams = params
        holder.itemView.forceLayout()
        // The same LayoutParams object is shared by the item view and the container, so both get
        // that width.
        holder.columnHeaderContainer.layoutParams = params
        holder.columnHeaderContainer.forceLayout()
    }

    /**
     * Items set afterwards show at most pageSize rows; 0 shows them all.
     */
    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    override fun setAllItems(
        columnHeaderItems: List<DataCell>?,
        rowHeaderItems: List<TableCell>?,
        cellItems: List<List<TableCell>>?
    ) {
        if (pageSize > 0) {
            // Only rows are trimmed; all columns are kept. For example, with pageSize 10 and 25
            // rows, the first 10 row headers and the first 10 cell rows are passed on.
            super.setAllItems(columnHeaderItems, rowHeaderItems?.take(pageSize), cellItems?.take(pageSize))
        } else {
            super.setAllItems(columnHeaderItems, rowHeaderItems, cellItems)
        }
    }

    fun setAlignRule(rule: Int) {
        // Takes a RelativeLayout rule constant such as RelativeLayout.CENTER_HORIZONTAL. Headers
        // bound before the call keep their old rule until they are bound again.
        this.alignRule = rule
    }
}
