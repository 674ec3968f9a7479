/*
 * Binds table data into cell, row header and column header views for a TableView, building holders
 * from view-binding layouts and filling them on each bind. The header shape is picked by
 * tableSizeSpec.rowHeaderLevel and columnHeaderLevel: level 2 uses two-line holders and models,
 * and any other value uses single-line ones. The create and bind methods read the same flag, so
 * their casts agree. Column widths are read from formatters.tableSizeSpec, whose default this
 * adapter sets to 110dp when it is constructed. Text formatting, backgrounds and the final cell
 * bind are handed to BaseTableAdapter helpers.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.R
import com.drarato.compass.binding.DialysisTableViewCellBinding
import com.drarato.compass.binding.TableViewColumnHeaderBinding
import com.drarato.compass.binding.TableViewRowHeaderBinding
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderCellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderTwoViewHolder
import com.drarato.compass.ui.custom.tableview.holder.CoreCellViews
import com.drarato.compass.ui.custom.tableview.holder.DefaultCellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderTextViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderViewHolder
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TableRowModel
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.UiUtils

class TableViewAdapter : BaseTableAdapter {

    /**
     * The base constructor runs before this body, so anything it reads from defaultColumnWidth
     * still sees the earlier value; the toInt call truncates a fractional pixel count rather than
     * rounding it.
     */
    constructor(context: Context, formatters: Formatters) : super(context, formatters) {
        // Set the default column width
        val desiredWidth = UiUtils.dpToPx(context, 110f).toInt() // 110dp → pixels
        formatters.tableSizeSpec.defaultColumnWidth = desiredWidth
    }

    /**
     * Fills one data cell's text and color; onBindCellViewHolder calls it before the background
     * and the base bind.
     */
    private fun bindCellValue(
        holder: CellViewHolder,
        cell: TableCell
    ) {
        val cellTextView = holder.cellViews.cellText
        // Holders are recycled, so every bind makes the text view visible and hides
        // cellsContainer, undoing whatever state a previous row left.
        cellTextView.visibility = View.VISIBLE

        holder.cellViews.cellsContainer.visibility = View.GONE

        // Null and empty text both take the dash branch, and that branch leaves the text color
        // alone, so the color stays as it was after the holder's last bind.
        if (!cell.text.isNullOrEmpty()) {
            // formatText receives the raw text, and the color check below also tests the raw text,
            // not the formatted result.
            cellTextView.text =
                cell.text?.let { formatText(it) }
            // The check is a literal substring match. Text carrying this tag gets a gunmetal base
            // color and keeps the tag's color; other text is gunmetal when isVisible and red otherwise.
            if (cell.text?.contains("<font color=#FF6B6B>") == true) {
                cellTextView.setTextColor(cellTextView.context.getColor(R.color.gunmetal))
            } else if (cell.visible) {
                cellTextView.setTextColor(cellTextView.context.getColor(R.color.gunmetal))
            } else {
                // Example: text "5" with visible false and no tag ends up here and shows in
                // labs_table_red; the same text with visible true shows in gunmetal.
                cellTextView.setTextColor(cellTextView.context.getColor(R.color.labs_table_red))
            }
        } else {
            cellTextView.text = "–"
        }
    }


    /**
     * Binds a single-line column header; sortable columns delegate to bindColumnHeader with the
     * cell's own width, and the others take the column width from tableSizeSpec.
     */
    private fun bindColumnHeaderItem(
        holder: ColumnHeaderCellViewHolder,
        cell: DataCell,
        col: Int
    ) {
        holder.columnHeaderOne.text = cell.text
        holder.columnHeaderOne.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        if (isColumnSortable(cell)) {

            // Set values.
            bindColumnHeader(holder, cell, cell.width, col)

        } else {

            // All three visibilities are reset because a recycled holder may have last been bound
            // through the sortable branch, and it would still carry the state that
            // bindColumnHeader set.
            holder.columnHeaderOne.visibility = View.VISIBLE
            holder.cellsContainer.visibility = View.GONE
            holder.cellLayout.visibility = View.VISIBLE

            holder.columnHeaderOne.text = cell.text

            // Set the width
            val layoutParams = holder.itemView.layoutParams

            // This branch takes the width from tableSizeSpec, not from cell.width, and stores it
            // in columnWidths keyed by col.
            val columnWidth = formatters.tableSizeSpec.getColumnWidth(col)
            layoutParams.width = columnWidth
            // Reassigning layoutParams makes the view request a new layout, which changing the
            // width field alone would not do.
            holder.itemView.layoutParams = layoutParams

            // Recalculate the layout after changes
            holder.itemView.forceLayout()
            columnWidths.put(col, columnWidth)
        }

    }

    /**
     * Binds a two-line column header from a TableRowModel: title and subtitle text, then the
     * column width from tableSizeSpec.
     */
    private fun bindTwoLineColumnHeader(
        holder: ColumnHeaderTwoViewHolder,
        rowModel: TableRowModel,
        col: Int
    ) {
        holder.columnHeaderOne.text = rowModel.text
        holder.columnHeaderTwo.text = rowModel.subtitle
        holder.columnHeaderOne.requestLayout()
        holder.columnHeaderTwo.requestLayout()

        // Set the width
        val layoutParams = holder.itemView.layoutParams

        // Unlike bindColumnHeaderItem, this path does not record the width in columnWidths.
        val columnWidth = formatters.tableSizeSpec.getColumnWidth(col)
        layoutParams.width = columnWidth
        holder.itemView.layoutParams = layoutParams

        // Recalculate the layout after changes
        holder.itemView.forceLayout()

        // columnHeaderContainer gets the same LayoutParams instance as itemView, so a later change to its
        // width also changes itemView's width.
        holder.columnHeaderContainer.layoutParams = layoutParams
        holder.columnHeaderContainer.forceLayout()

    }

    /**
     * Binds a two-line row header with a fixed height from resources, title and subtitle text, and
     * a background that alternates by position.
     */
    private fun bindRowHeaderItem(
        holder: RowHeaderViewHolder,
        cell: TableCell,
        row: Int
    ) {
        // A new LayoutParams is built on each bind, and its WRAP_CONTENT height is replaced at
        // once, so every row header is table_view_cell_height tall whatever its text.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        params.height = context.resources.getDimensionPixelSize(R.dimen.table_view_cell_height)

        holder.rowHeaderContainer.layoutParams = params

        holder.rowHeaderOne.text = cell.text
        holder.rowHeaderTwo.text = cell.subtitle
        // Even positions get the alternate color: row 0 is tinted, row 1 is white and row 2 is
        // tinted again.
        if (row % 2 == 0) {
            holder.rowHeaderContainer.setBackgroundColor(
                holder.rowHeaderContainer.context.getColor(R.color.table_view_alternate_row_color)
            )
        } else {
            holder.rowHeaderContainer.setBackgroundColor(
                holder.rowHeaderContainer.context.getColor(R.color.white)
            )
        }

    }

    /**
     * Every data cell uses the same inflated layout; attachToParent is false because RecyclerView
     * attaches the holder's view itself.
     */
    override fun onCreateCellViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val cellBinding = DialysisTableViewCellBinding.inflate(inflater, parent, false)
        // The six views are passed by position, so their order must follow the parameter order of
        // the CoreCellViews constructor.
        val coreCellViews = CoreCellViews(
            cellBinding.cellTv,
            cellBinding.commentIv,
            cellBinding.cellsContainerLayout,
            cellBinding.rootLayout,
            cellBinding.showMoreTv,
            cellBinding.root
        )
        return DefaultCellViewHolder(coreCellViews, formatters)
    }

    override fun onCreateCornerView(): View {
        // The elvis falls back to the base corner view both when no cornerHeaderFormatter is set
        // and when createView returns null.
        return formatters.cornerHeaderFormatter?.createView(expanded) ?: super.createCornerView()
    }

    override fun onBindRowHeaderViewHolder(holder: AbstractViewHolder, rowHeader: Any, position: Int) {
        // This must match the rowHeaderType() check in onCreateRowHeaderViewHolder. If the holder
        // and model types don't line up, the casts below throw ClassCastException.
        if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
            bindRowHeaderItem(holder as RowHeaderViewHolder, rowHeader as TableCell, position)

        } else {
            bindRowHeader(holder as RowHeaderTextViewHolder, rowHeader as TextCell, position)
        }
    }

    override fun onBindColumnHeaderViewHolder(holder: AbstractViewHolder, columnHeaderItemModel: Any, position: Int) {
        // This must match the columnHeaderType() check in onCreateColumnHeaderViewHolder, which
        // decides which holder class was created.
        if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            bindTwoLineColumnHeader(
                holder as ColumnHeaderTwoViewHolder,
                columnHeaderItemModel as TableRowModel,
                position
            )
        } else {
            bindColumnHeaderItem(
                holder as ColumnHeaderCellViewHolder,
                columnHeaderItemModel as DataCell,
                position
            )
        }

        // This runs after either branch: highlighted is set from isChecked before
        // bindColumnHeaderBackground is called, so the background call sees the current checked
        // state.
        val holderUpdate: ColumnHeaderCellViewHolder = holder as ColumnHeaderCellViewHolder
        holderUpdate.highlighted = (columnHeaderItemModel as TableCell).isChecked
        bindColumnHeaderBackground(holderUpdate)
    }

    override fun onBindCellViewHolder(holder: AbstractViewHolder, cellItemModel: Any, columnPosition: Int, rowPosition: Int) {

        // The checked state is copied into enabled before any other binding step runs.
        val cell = cellItemModel as TableCell
        val holderUpdate: DefaultCellViewHolder = holder as DefaultCellViewHolder
        holderUpdate.enabled = cell.isChecked
        // The width is read here but used only in the final super.bindCell call, which runs after
        // the text, background and layout requests are done.
        val columnWidth = formatters.tableSizeSpec.getColumnWidth(columnPosition)

        bindCellValue(holderUpdate, cell)

        bindCellBackground(rowPosition, holderUpdate)
        // Both the text view and the item view are marked for layout, since a recycled holder may
        // still be sized for a different row's text.
        holderUpdate.cellViews.cellText.requestLayout()
        holderUpdate.cellViews.cellText.forceLayout()
        holderUpdate.itemView.requestLayout()
        holderUpdate.itemView.forceLayout()
        super.bindCell(holder, cellItemModel, columnPosition, rowPosition, columnWidth)
    }

    override fun onCreateColumnHeaderViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val columnHeaderBinding = TableViewColumnHeaderBinding.inflate(inflater, parent, false)
        // Both holder classes wrap the same inflated layout, and only the level flag decides which
        // one is built; onBindColumnHeaderViewHolder casts on that same flag.
        return if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            ColumnHeaderTwoViewHolder(columnHeaderBinding)
        } else {
            ColumnHeaderCellViewHolder(columnHeaderBinding)
        }
    }

    override fun onCreateRowHeaderViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val rowHeaderBinding = TableViewRowHeaderBinding.inflate(inflater, parent, false)
        val holder =
            if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
                RowHeaderViewHolder(rowHeaderBinding)
            } else {
                // The text color is applied once when the holder is created, not on each bind.
                RowHeaderTextViewHolder(rowHeaderBinding).also {
                    it.applyTextColor(R.color.steel)
                }
            }
        return holder
    }

    /**
     * With one view type, any row header holder can be recycled into any position; this holds only
     * while rowHeaderLevel stays fixed, because a holder built under one level gets cast by the
     * other level's bind branch if the flag changes.
     */
    override fun getRowHeaderItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Column headers also use a single view type, under the same condition on columnHeaderLevel.
     */
    override fun getColumnHeaderItemViewType(position: Int): Int {
        return 0
    }

}
