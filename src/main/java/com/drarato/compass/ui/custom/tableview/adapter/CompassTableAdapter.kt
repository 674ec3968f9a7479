/*
 * Binds a two-dimensional table: column headers, row headers, body cells and the corner view. The
 * onCreate methods pick a holder class by view type 100, or by the column and row header levels in
 * formatters.tableSizeSpec, and each onBind method must cast to the same class. Header binding
 * writes each column's width into columnWidths, and bindCell later reads it. Cell, category and
 * row-header binds keep the largest height per row in maxRowHeights, and when that grows they
 * repost the row-height and column-width runnables after 10 ms, so many binds in one pass end in a
 * single run. selectCell and the setters only change state; refreshTable makes the views rebind.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.R
import com.drarato.compass.binding.TableViewCategoryCellBinding
import com.drarato.compass.binding.TableViewCellBinding
import com.drarato.compass.binding.TableViewColumnHeaderBinding
import com.drarato.compass.binding.TableViewRowHeaderBinding
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderCellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderTwoViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderViewHolder
import com.drarato.compass.ui.custom.tableview.holder.CoreCellViews
import com.drarato.compass.ui.custom.tableview.holder.HeaderViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderTextViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderViewHolder
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TableRowModel
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.UiUtils

import java.util.Calendar

import kotlin.math.roundToInt

@Suppress("TooManyFunctions")
open class CompassTableAdapter(
    context: Context,
    formatters: Formatters,
) : BaseTableAdapter(
    context,
    formatters,
) {
    /**
     * Layout rule verb for the column header text. When null the text is centred; otherwise the
     * verb is added to the text's RelativeLayout params on every bind.
     */
    private var headerRule: Int? = null

    // Number of space characters that cover the width of the comment icon
    private var commentIconColumns: Int

    /**
     * When true, single-line column headers with two or more comment lines colour their first
     * line; highlightFirstRowOnly then decides whether column 0 is left out.
     */
    private var highlightMultiLine = false
    /**
     * Read only through isExpanded(); it turns on first-line colouring for the child labels of a
     * selected pinned header.
     */
    private var expanded2: Boolean = false
    /**
     * True leaves column 0 uncoloured and colours only columns above 0; false colours every column
     * that qualifies.
     */
    private var highlightFirstRowOnly = true

    /**
     * Used only in init to measure one space at the fourteen_sp text size.
     */
    private val textPaint = Paint()
    private val commentIconWidth: Float =
        context.resources.getDimension(R.dimen.treatment_comment_icon_width)

    /**
     * Runs once per adapter, so the default width and the space count stay fixed for its lifetime.
     */
    init {
        // Columns without a custom width are 110dp wide.
        formatters.tableSizeSpec.defaultColumnWidth = UiUtils.dpToPx(context, 110f).toInt()
        textPaint.textSize = context.resources.getDimension(R.dimen.fourteen_sp)
        val rect = Rect()
        textPaint.getTextBounds(" ", 0, 1, rect)
        // Precedence matters: roundToInt applies to the measured space width, 1 is added to that,
        // and the float icon width is divided by the sum and then truncated. Example: icon 48 px,
        // space 4.4 px, so 4 + 1 = 5, 48 / 5 = 9.6, giving 9.
        commentIconColumns = (commentIconWidth /
            textPaint.measureText(" ").roundToInt() + 1).toInt()
    }

    /**
     * Binds the non-100 row header types. rowHeaderLevel 2 expects a RowHeaderViewHolder with a
     * TableCell; any other level expects a RowHeaderTextViewHolder with a TextCell. This matches
     * the holder that createLabelCellViewHolder builds for the same level, and a mismatch makes
     * the cast throw.
     */
    private fun bindCellItem(
        holder: AbstractViewHolder,
        rowHeaderItemModel: Any,
        rowPosition: Int,
    ) {
        if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
            bindLabelCell(holder as RowHeaderViewHolder, rowHeaderItemModel as TableCell, rowPosition)
        } else {
            bindRowHeader(holder as RowHeaderTextViewHolder, rowHeaderItemModel as TextCell, rowPosition)
        }
    }

    /**
     * Sets the joined comments as plain text and applies the alignment, then hands off. The
     * single-line path replaces this text with a spanned copy, and the multi-line path hides the
     * view, so the plain text here is never the final content.
     */
    @Suppress("NestedBlockDepth")
    private fun bindColumnHeaderText(
        holder: ColumnHeaderCellViewHolder,
        cell: DataCell,
        columnPosition: Int,
    ) {
        val text = holder.columnHeaderOne
        val comments = cell.comments
        // Null comments give an empty header text, and several comments become one line each.
        val comment = comments?.joinToString("\n") ?: ""
        text.text = comment
        if (headerRule == null) {
            text.gravity = Gravity.CENTER
        } else {
            (text.layoutParams as RelativeLayout.LayoutParams)
                .also {
                    // Changes the existing params in place and then reassigns them, which makes
                    // the view pick up the new rule.
                    it.addRule(headerRule!!)
                    text.layoutParams = it
                }
        }
        if (cell.isPinned) {
            bindMultiLineColumnHeader(holder, cell, columnPosition)
        } else {
            bindSingleLineColumnHeader(holder, cell, columnPosition)
        }
    }

    /**
     * Used when columnHeaderLevel is 2: title and subtitle come from a TableRowModel. The width
     * comes only from tableSizeSpec and is not written to columnWidths.
     */
    @Suppress("NestedBlockDepth")
    private fun bindTwoLineColumnHeader(
        holder: ColumnHeaderTwoViewHolder,
        row: TableRowModel,
        columnPosition: Int,
    ) {
        holder.columnHeaderOne.text = row.text
        holder.columnHeaderTwo.text = row.subtitle

        holder.columnHeaderOne.requestLayout()
        holder.columnHeaderTwo.requestLayout()

        val layoutParams = holder.itemView.layoutParams
        layoutParams.width = formatters.tableSizeSpec.getColumnWidth(columnPosition)
        holder.itemView.layoutParams = layoutParams
        holder.itemView.forceLayout()
        // The same LayoutParams object goes to both itemView and the container, so both share one
        // width and height.
        holder.columnHeaderContainer.layoutParams = layoutParams
        holder.columnHeaderContainer.forceLayout()
    }

    /**
     * Two-line row header with a fixed height of table_view_cell_height. It never reads or updates
     * maxRowHeights, so it does not follow taller cells in its row.
     */
    private fun bindLabelCell(
        holder: RowHeaderViewHolder,
        cell: TableCell,
        rowPosition: Int,
    ) {
        val layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            )
        layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.table_view_cell_height)
        holder
            .rowHeaderContainer
            .layoutParams = layoutParams

        holder.rowHeaderOne.text = cell.text
        holder.rowHeaderTwo.text = cell.subtitle
        // Even rows take the alternate colour and odd rows white, the same striping
        // applyRowBackground uses for cells. Example: row 0 is shaded and row 1 is white.
        if (rowPosition % 2 == 0) {
            holder
                .rowHeaderContainer
                .setBackgroundColor(
                    holder.rowHeaderContainer.context.getColor(R.color.table_view_alternate_row_color),
                )
        } else {
            holder.rowHeaderContainer.setBackgroundColor(holder.rowHeaderContainer.context.getColor(R.color.white))
        }
    }

    /**
     * Sizes a category cell (view type 100) in the body. It measures categoryName at the exact
     * column width with unbounded height to get its line count, then derives the height. The row's
     * stored maximum acts as a floor.
     */
    private fun measureRowHeaderHeight(
        columnPosition: Int,
        holder: ColumnHeaderViewHolder,
        rowPosition: Int,
    ) {
        val columnWidth = formatters.tableSizeSpec.getColumnWidth(columnPosition)

        holder.binding.categoryName.measure(
            View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val lines = holder.binding.categoryName.lineCount

        holder.binding.categoryName.requestLayout()
        holder.binding.categoryName.forceLayout()
        holder.itemView.requestLayout()
        holder.itemView.forceLayout()

        // Two or more lines give lines × (lineHeight + lineSpacingExtra × lineSpacingMultiplier)
        // plus two small margins. Example: 3 lines, lineHeight 40, extra 0, margin 8 gives 120 +
        // 16 = 136. Fewer lines use the fixed category cell height.
        var newHeight =
            if (lines >= 2) {
                (
                    (
                        lines *
                            (
                                holder.binding.categoryName.lineHeight +
                                    holder
                                        .binding
                                        .categoryName
                                        .lineSpacingExtra *
                                    holder.binding.categoryName.lineSpacingMultiplier
                            )
                    ) +
                        context.resources.getDimensionPixelSize(R.dimen.table_view_margin_small) * 2
                ).toInt()
            } else {
                context.resources.getDimensionPixelSize(R.dimen.table_view_category_cell_height)
            }

        val maxHeight = maxRowHeights[rowPosition]
        if (maxHeight != null && newHeight < maxHeight) {
            newHeight = maxHeight
        }

        val layoutParams =
            RelativeLayout.LayoutParams(
                columnWidth,
                newHeight,
            )
        holder.binding.rootLayout.layoutParams = layoutParams
        holder.binding.rootLayout.layoutParams.height = newHeight
        // Returns before posting anything when the row already stores an equal or taller height.
        // Only a new maximum triggers the relayout runnables.
        val storedHeight = maxRowHeights[rowPosition]
        if (storedHeight != null) {
            if (storedHeight >= newHeight) {
                return
            }
        }
        maxRowHeights[rowPosition] = newHeight

        // Removing the callback before posting means a burst of binds within 10 ms leaves only one
        // pending run of each runnable.
        rowHeightHandler.removeCallbacks(rowHeightRunnable)
        rowHeightHandler.postDelayed(rowHeightRunnable, 10)

        columnWidthHandler.removeCallbacks(columnWidthRunnable)
        columnWidthHandler.postDelayed(columnWidthRunnable, 10)
    }

    /**
     * Computes the final height of a body cell from the counts in sizeSpec. The holder is kept out
     * of recycling because its size is tied to this row's stored maximum. The width comes from
     * sizeSpec.cellWidth, which may be a widened header width.
     */
    private fun measureCellHeight(
        columnPosition: Int,
        rowPosition: Int,
        cell: TableCell,
        holder: CellViewHolder,
        sizeSpec: CellSizeSpec,
    ) {
        holder.setIsRecyclable(false)
        val margin = context.resources.getDimensionPixelSize(R.dimen.table_view_margin_small)
        // Only hidden cells reserve room for the read-more text: two margins plus
        // readMoreLineCount lines of showMoreText. Example: margin 8, lineHeight 30, 2 lines gives
        // 16 + 60 = 76.
        val additionalHeightCaretForReadMore =
            if (cell.isHidden) {
                margin * 2 +
                    (
                        holder.cellViews.showMoreText.lineHeight +
                            (
                                holder.cellViews.showMoreText.lineSpacingMultiplier *
                                    holder.cellViews.showMoreText.lineSpacingExtra
                            ).toInt()
                    ) * sizeSpec.readMoreLineCount
            } else {
                0
            }
        var cellHeight =
            if (sizeSpec.numberOfLines > 2) {
                val lineHeight =
                    holder.cellViews.cellText.lineHeight +
                        holder.cellViews.cellText.lineSpacingExtra * holder.cellViews.cellText.lineSpacingMultiplier
                // Example: 4 lines at 40 px, no read-more, margin 8 gives 160 + 0 + 16 = 176.
                val newHeight = sizeSpec.numberOfLines * lineHeight + additionalHeightCaretForReadMore + margin * 2

                (
                    if (newHeight < sizeSpec.expandedCellMaxHeight) {
                        sizeSpec.expandedCellMaxHeight.toFloat()
                    } else {
                        newHeight
                    }
                ).toInt()
            } else {
                context.resources.getDimensionPixelSize(R.dimen.table_view_cell_height)
            }

        // Raises the cell to the tallest height already recorded for its row, so cells in one row
        // line up.
        val maxHeight = maxRowHeights[rowPosition]
        if (maxHeight != null && cellHeight < maxHeight) {
            cellHeight = maxHeight
        }
        val lp =
            LinearLayout.LayoutParams(
                sizeSpec.cellWidth,
                cellHeight,
            )
        holder.cellViews.cellContainer.layoutParams = lp
        holder.cellViews.cellsContainer.layoutParams.height = cellHeight
        alignFirstColumn(columnPosition, holder)

        holder.cellViews.cellText.ellipsize = TextUtils.TruncateAt.END

        // Same rule as the category cells: stop when the stored height is already enough,
        // otherwise record the new maximum and reschedule both runnables.
        val storedHeight = maxRowHeights[rowPosition]
        if (storedHeight != null) {
            if (storedHeight >= cellHeight) {
                return
            }
        }
        maxRowHeights[rowPosition] = cellHeight

        rowHeightHandler.removeCallbacks(rowHeightRunnable)
        rowHeightHandler.postDelayed(rowHeightRunnable, 10)

        columnWidthHandler.removeCallbacks(columnWidthRunnable)
        columnWidthHandler.postDelayed(columnWidthRunnable, 10)
    }

    /**
     * Body cell bind. It gets line counts from a formatter, paints the row background, then sizes
     * the cell through measureCellHeight.
     */
    private fun bindCell(
        columnPosition: Int,
        cell: TableCell,
        holder: CellViewHolder,
        rowPosition: Int,
    ) {
        val cellWidth = formatters.tableSizeSpec.getColumnWidth(columnPosition)
        // A width recorded by the column header bind takes priority over the spec width. For
        // example, a selected pinned header widened to span its child columns passes that wider
        // width down to its cells.
        val selectedColumnWidth = columnWidths[columnPosition] ?: cellWidth
        val numberOfLines: Int
        val readMoreLineCount: Int
        var expandedCellMaxHeight = -1
        if (cell.selected) {
            // Selected cells prefer labsExpandableCellFormatter and fall back to cellFormatter
            // only if it is a LabsExpandableCellFormatter. The result holds line count, read-more
            // line count and the expanded height floor, and without a formatter all three are 0.
            val measure =
                (formatters.labsExpandableCellFormatter ?: formatters.cellFormatter as? LabsExpandableCellFormatter)
                    ?.measureCells(holder, cell, columnPosition, rowPosition)
                    ?: listOf(0, 0, 0)
            numberOfLines = measure[0]
            readMoreLineCount = measure[1]
            expandedCellMaxHeight = measure[2]
        } else {
            // Unselected cells prefer cellFormatter and measure at the column width chosen above.
            // The result holds line count and read-more line count, and expandedCellMaxHeight
            // stays -1. With no formatter the zeros produce the fixed cell height.
            val measure =
                (formatters.cellFormatter ?: formatters.labsExpandableCellFormatter)
                    ?.measureCell(holder, cell, selectedColumnWidth, columnPosition, rowPosition)
                    ?: listOf(0, 0)
            numberOfLines = measure[0]
            readMoreLineCount = measure[1]
        }

        applyRowBackground(rowPosition, cell, holder)

        holder.cellViews.cellText.requestLayout()
        holder.cellViews.cellText.forceLayout()

        holder.itemView.requestLayout()
        holder.itemView.forceLayout()
        measureCellHeight(
            columnPosition,
            rowPosition,
            cell,
            holder,
            CellSizeSpec(numberOfLines, readMoreLineCount, selectedColumnWidth, expandedCellMaxHeight),
        )
    }

    /**
     * Category cell holder for body view type 100. Unlike the other factories, it builds its
     * inflater from the parent's context.
     */
    private fun createCategoryCellViewHolder(parent: ViewGroup): ColumnHeaderViewHolder {
        val binding = TableViewCategoryCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ColumnHeaderViewHolder(binding)
    }

    /**
     * Row header holder for view type 100, built from the category cell layout rather than the row
     * header layout.
     */
    private fun createCornerViewHolder(parent: ViewGroup): AbstractViewHolder {
        val binding = TableViewCategoryCellBinding.inflate(inflater, parent, false)
        return HeaderViewHolder(binding)
    }

    /**
     * Bundles the cell layout's views into CoreCellViews so that CellViewHolder and the formatters
     * work on the same views.
     */
    private fun createTableCellViewHolder(parent: ViewGroup): CellViewHolder {
        val binding = TableViewCellBinding.inflate(inflater, parent, false)
        val coreViews =
            CoreCellViews(
                cellText = binding.cellText,
                commentIcon = binding.commentIcon,
                cellsContainer = binding.cellsContainer,
                cellContainer = binding.container,
                showMoreText = binding.showMoreText,
                rootView = binding.root,
            )
        return CellViewHolder(
            coreViews,
            formatters,
        )
    }

    /**
     * Picks the holder class by rowHeaderLevel. bindCellItem must cast to the same class for the
     * same level.
     */
    private fun createLabelCellViewHolder(parent: ViewGroup): AbstractViewHolder {
        val binding = TableViewRowHeaderBinding.inflate(inflater, parent, false)
        return if (formatters.tableSizeSpec.rowHeaderLevel == 2) {
            RowHeaderViewHolder(binding)
        } else {
            RowHeaderTextViewHolder(binding)
        }
    }

    /**
     * Rebinds column headers and body cells only; row headers are not notified here. Adapters that
     * are still null are skipped.
     */
    open fun refreshTable() {
        columnHeaderRecyclerViewAdapter?.notifyDataSetChanged()
        cellRecyclerViewAdapter?.notifyCellDataSetChanged()
    }

    /** Flips the selection of one cell; refreshTable() shows it. */
    fun selectCell(rowPosition: Int, columnPosition: Int) {
        // getCellItem takes the column before the row. A missing cell leaves everything unchanged.
        getCellItem(columnPosition, rowPosition)?.let { it.selected = !it.selected }
    }

    /**
     * Takes effect the next time a column header is bound.
     */
    fun setHeaderRule(headerRule: Int?) {
        this.headerRule = headerRule
    }

    /**
     * Selected headers get white blended 10% toward the accent colour, a ratio of 0.1 meaning 90%
     * white. Others are plain white.
     */
    private fun applyColumnHeaderBackground(
        holder: ColumnHeaderCellViewHolder,
        cell: TableCell,
    ) {
        val colorAccent = holder.columnHeaderOne.context.getColor(R.color.table_view_expanded_cell_alpha_color)
        val colorTint = holder.columnHeaderOne.context.getColor(R.color.white)
        val blended = ColorUtils.blendARGB(colorTint, colorAccent, 0.1f)
        if (cell.selected) {
            holder.cellsContainer.setBackgroundColor(blended)
        } else {
            holder.cellsContainer.setBackgroundColor(colorTint)
        }
    }

    /**
     * The base colour follows row parity: even rows shaded, odd rows white. Example: row 3 with
     * selection gets white blended 10% toward the accent.
     */
    private fun applyRowBackground(
        rowPosition: Int,
        cell: TableCell,
        holder: CellViewHolder,
    ) {
        var colorAlternate = context.getColor(R.color.table_view_alternate_row_color)
        val tint = holder.cellViews.cellText.context.getColor(R.color.white)
        if (rowPosition % 2 != 0) {
            colorAlternate = tint
        }
        if (cell.selected) {
            val colorAccent = holder.cellViews.cellText.context.getColor(R.color.table_view_expanded_cell_alpha_color)
            val blended = ColorUtils.blendARGB(colorAlternate, colorAccent, 0.1f)
            // Selection shows the inner cellsContainer and paints it. Without selection that
            // container is hidden and the outer cellContainer carries the stripe colour.
            holder.cellViews.cellsContainer.visibility = View.VISIBLE
            holder.cellViews.cellsContainer.setBackgroundColor(blended)
        } else {
            holder.cellViews.cellsContainer.visibility = View.GONE
            holder.cellViews.cellContainer.setBackgroundColor(colorAlternate)
        }
    }

    /**
     * Used for unpinned headers. It shows the single text view, hides the child-label container
     * and records the column width for bindCell.
     */
    @Suppress("CyclomaticComplexMethod", "ReturnCount", "LongMethod", "NestedBlockDepth")
    private fun bindSingleLineColumnHeader(
        holder: ColumnHeaderCellViewHolder,
        cell: DataCell,
        columnPosition: Int,
    ) {
        holder.columnHeaderOne.visibility = View.VISIBLE
        holder.cellsContainer.visibility = View.GONE
        holder.cellLayout.visibility = View.VISIBLE

        // The icon is reset to hidden on every bind so that a reused holder does not keep it. It
        // shows only for a non-empty subtitle, and a tap passes the subtitle to the comment
        // formatter's listener.
        holder.commentIcon.visibility = View.GONE
        cell.subtitle?.let { comment ->
            if (comment.isNotEmpty()) {
                holder.commentIcon.visibility = View.VISIBLE
                holder.commentIcon.setOnClickListener {
                    formatters.commentFormatter?.listener?.onTextSelected(comment)
                }
            }
        }

        val stringBuilder = SpannableStringBuilder(cell.comments?.joinToString("\n") ?: "")

        // Needs at least two comments, so the joined text always contains a newline. The span then
        // covers the first line only. Example: ["A", "B"] gives "A\nB", and only "A" is coloured.
        if (highlightMultiLine && (cell.comments?.size ?: 0) >= 2) {
            if (highlightFirstRowOnly) {
                if (columnPosition > 0) {
                    stringBuilder.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.mid_blue_primary)),
                        0,
                        stringBuilder.indexOf("\n"),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            } else {
                stringBuilder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.mid_blue_primary)),
                    0,
                    stringBuilder.indexOf("\n"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }

        holder.columnHeaderOne.text = stringBuilder

        val layoutParams = holder.itemView.layoutParams
        val columnWidth = formatters.tableSizeSpec.getColumnWidth(columnPosition)
        layoutParams.width = columnWidth
        holder.itemView.layoutParams = layoutParams

        holder.itemView.forceLayout()
        // Recorded so that bindCell lays out this column's cells at the same width.
        columnWidths[columnPosition] = columnWidth
    }

    @Suppress(
        "CyclomaticComplexMethod",
        "ReturnCount",
        "LongMethod",
        "NestedBlockDepth",
    )
    /**
     * Used only for pinned headers. Each bind clears the container first, so labels and carets do
     * not pile up across rebinds. A selected header shows one label per child cell between carets
     * and widens to span them; otherwise it shows one label.
     */
    private fun bindMultiLineColumnHeader(
        holder: ColumnHeaderCellViewHolder,
        cell: DataCell,
        columnPosition: Int,
    ) {
        holder.cellsContainer.removeAllViews()
        holder.cellsContainer.visibility = View.VISIBLE
        holder.cellLayout.visibility = View.GONE

        holder.columnHeaderOne.visibility = View.GONE

        var columnWidth = formatters.tableSizeSpec.getColumnWidth(columnPosition)

        // Caret order depends on selection: selected puts caret 1 before the labels and caret 2
        // after, and unselected pinned puts 2 before and 1 after.
        if (cell.selected) {
            addCaretView(holder, 1)
        } else if (cell.isPinned) {
            addCaretView(holder, 2)
        }

        if (cell.selected) {
            (cell.childCells ?: emptyList()).forEach { childCell ->
                val stringBuilder = SpannableStringBuilder(childCell.comments?.joinToString("\n") ?: "")

                // Child labels colour their first comment line only while isExpanded() is true and
                // the child has two or more comments.
                if (isExpanded() && (childCell.comments?.size ?: 0) >= 2) {
                    stringBuilder.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.mid_blue_primary)),
                        0,
                        stringBuilder.indexOf("\n"),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }

                val view =
                    createLabelView(
                        holder,
                        stringBuilder,
                        columnWidth,
                        selected = true,
                    )
                holder.cellsContainer.addView(view)
            }
        } else {
            val stringBuilder = SpannableStringBuilder(cell.comments?.joinToString("\n") ?: "")
            val view =
                createLabelView(
                    holder,
                    stringBuilder,
                    columnWidth,
                    selected = false,
                )
            holder.cellsContainer.addView(view)
        }

        if (cell.selected) {
            addCaretView(holder, 2)
        } else if (cell.isPinned) {
            addCaretView(holder, 1)
        }

        // A selected header spans all child columns plus two carets and two separators. Example:
        // width 300, 3 children, caret 40, separator 2 gives 900 + 80 + 4 = 984. A null list
        // counts as one child, but an empty list counts as zero, which leaves only the carets and
        // separators.
        if (cell.selected) {
            columnWidth =
                columnWidth * (cell.childCells?.size ?: 1) +
                caretWidth * 2 +
                context.resources.getDimensionPixelOffset(R.dimen.separator_width) * 2
        }

        columnWidths[columnPosition] = columnWidth

        holder.columnHeaderContainer.layoutParams.width = columnWidth
        holder.cellsContainer.requestLayout()

        val layoutParams = holder.itemView.layoutParams
        layoutParams.width = columnWidth
        holder.itemView.layoutParams = layoutParams

        holder.itemView.forceLayout()
    }

    /**
     * Inflates one header label into cellsContainer without attaching it; the caller adds it.
     * Selected labels get the child column width so they line up with the cells below, and
     * unselected labels wrap their text. Both fill the height.
     */
    private fun createLabelView(
        holder: ColumnHeaderCellViewHolder,
        stringBuilder: SpannableStringBuilder,
        columnWidth: Int,
        selected: Boolean,
    ): View {
        val textView =
            inflater.inflate(
                R.layout.table_view_lab_column_header_layout,
                holder.cellsContainer,
                false,
            ) as TextView
        textView.text = stringBuilder
        // The id is the current time in milliseconds truncated to an Int.
        textView.id = Calendar.getInstance().timeInMillis.toInt()
        if (selected) {
            val layoutParams = LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            textView.layoutParams = layoutParams
        } else {
            val layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            textView.layoutParams = layoutParams
        }
        return textView
    }

    /**
     * Reports the flag that setExpanded2 sets.
     */
    fun isExpanded(): Boolean = expanded2

    /**
     * Carries measurements from bindCell to measureCellHeight. expandedCellMaxHeight is -1 when
     * the cell is not selected.
     */
    data class CellSizeSpec(
        val numberOfLines: Int,
        val readMoreLineCount: Int,
        val cellWidth: Int,
        val expandedCellMaxHeight: Int,
    )

    companion object

    /**
     * Looks up the label in the current corner view. If that view has no such id, for example one
     * from the corner formatter, nothing changes.
     */
    fun updateCornerHeaderLabel(expanded: Boolean) {
        val cornerHeaderLabel = cornerView.findViewById<TextView>(R.id.corner_header_one_tv)
        cornerHeaderLabel?.setText(if (expanded) R.string.collapse_all else R.string.expand_all)
    }

    /**
     * Like the two setters below, this only stores the flag; headers pick it up on their next
     * bind, for example after refreshTable.
     */
    fun setHighlightFirstRowOnly(highlightFirstRowOnly: Boolean) {
        this.highlightFirstRowOnly = highlightFirstRowOnly
    }

    fun setHighlightMultiLine(highlightMultiLine: Boolean) {
        this.highlightMultiLine = highlightMultiLine
    }

    fun setExpanded2(expanded: Boolean) {
        this.expanded2 = expanded
    }

    override fun onBindColumnHeaderViewHolder(
        holder: AbstractViewHolder,
        columnHeaderItemModel: Any,
        columnPosition: Int,
    ) {
        // The holder class chosen here must match the one onCreateColumnHeaderViewHolder inflates
        // for the same columnHeaderLevel.
        if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            bindTwoLineColumnHeader(
                holder as ColumnHeaderTwoViewHolder,
                columnHeaderItemModel as TableRowModel,
                columnPosition,
            )
        } else {
            bindColumnHeaderText(
                holder as ColumnHeaderCellViewHolder,
                columnHeaderItemModel as DataCell,
                columnPosition,
            )
        }
        // Runs after either binder and paints the header from its selection state. Both branches
        // cast the holder to ColumnHeaderCellViewHolder and the model to TableCell.
        applyColumnHeaderBackground(holder as ColumnHeaderCellViewHolder, columnHeaderItemModel as TableCell)
    }

    override fun onBindCellViewHolder(
        holder: AbstractViewHolder,
        cellItemModel: Any,
        columnPosition: Int,
        rowPosition: Int,
    ) {
        val cell = cellItemModel as TableCell
        // Each bound cell is pinned out of recycling, matching measureCellHeight, because its size
        // depends on per-row state.
        holder.setIsRecyclable(false)
        val viewType = getCellItemViewType(rowPosition, columnPosition)
        // View type 100 is bound as a category cell, matching onCreateCellViewHolder. Type 200 and
        // every other type use the regular table cell.
        when (viewType) {
            100 -> {
                val categoryHolder = holder as ColumnHeaderViewHolder
                // The title is cleared before measuring, so the category cell's height comes from
                // that cleared text rather than from the model.
                categoryHolder.setTitle("")
                measureRowHeaderHeight(columnPosition, categoryHolder, rowPosition)
                categoryHolder.setWidth(formatters.tableSizeSpec.getColumnWidth(columnPosition))
            }

            200 -> {
                bindCell(columnPosition, cell, holder as CellViewHolder, rowPosition)
            }

            else -> {
                bindCell(columnPosition, cell, holder as CellViewHolder, rowPosition)
            }
        }
    }

    /**
     * Row headers of view type 100 size themselves to their text and the row's stored height.
     * Other types go through bindCellItem.
     */
    override fun onBindRowHeaderViewHolder(
        holder: AbstractViewHolder,
        rowHeaderItemModel: Any,
        rowPosition: Int,
    ) {
        when (getRowHeaderItemViewType(rowPosition)) {
            100 -> {
                val headerHolder = holder as HeaderViewHolder
                val title = (rowHeaderItemModel as TextCell).text
                // A null title is shown as the literal text "empty".
                headerHolder.setTitle(title ?: "empty")
                headerHolder.setWidth(formatters.tableSizeSpec.rowHeaderWidth)
                val maxHeight = maxRowHeights[rowPosition]
                val measuredHeight =
                    UiUtils.calculateTextHeight(
                        headerHolder.binding.categoryName,
                        formatters.tableSizeSpec.rowHeaderWidth,
                        context.resources.getDimensionPixelSize(R.dimen.table_view_margin_normal),
                    )
                // A taller stored row height wins and is left unchanged. Otherwise the measured
                // height is used and stored, even when equal, and only the column-width runnable
                // is rescheduled. Example: stored 120, measured 90 gives 120; measured 150 gives
                // 150, which is then stored.
                if (maxHeight != null && measuredHeight < maxHeight) {
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.height = maxHeight
                    layoutParams.width = formatters.tableSizeSpec.rowHeaderWidth
                    holder.itemView.layoutParams = layoutParams
                } else {
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.height = measuredHeight
                    layoutParams.width = formatters.tableSizeSpec.rowHeaderWidth
                    holder.itemView.layoutParams = layoutParams
                    maxRowHeights[rowPosition] = measuredHeight
                    columnWidthHandler.removeCallbacks(columnWidthRunnable)
                    columnWidthHandler.postDelayed(columnWidthRunnable, 10)
                }
            }

            200 -> {
                bindCellItem(holder, rowHeaderItemModel, rowPosition)
            }

            else -> {
                bindCellItem(holder, rowHeaderItemModel, rowPosition)
            }
        }
    }

    /**
     * View type 100 builds a category cell and every other type builds a regular table cell,
     * matching the branches in onBindCellViewHolder.
     */
    override fun onCreateCellViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AbstractViewHolder =
        when (viewType) {
            100 -> createCategoryCellViewHolder(parent)
            200 -> createTableCellViewHolder(parent)
            else -> createTableCellViewHolder(parent)
        }

    /**
     * The holder class follows columnHeaderLevel, not viewType, so every column header in a table
     * uses the same class.
     */
    override fun onCreateColumnHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AbstractViewHolder {
        val binding = TableViewColumnHeaderBinding.inflate(inflater, parent, false)
        return if (formatters.tableSizeSpec.columnHeaderLevel == 2) {
            ColumnHeaderTwoViewHolder(binding)
        } else {
            ColumnHeaderCellViewHolder(binding)
        }
    }

    override fun onCreateCornerView(): View? {
        // Falls back to createCornerView when there is no formatter or it returns null.
        val corner = formatters.cornerHeaderFormatter?.createView(expanded)
        return corner ?: createCornerView()
    }

    /**
     * View type 100 builds the header-style holder that onBindRowHeaderViewHolder casts to
     * HeaderViewHolder. Other types get a label holder chosen by rowHeaderLevel.
     */
    override fun onCreateRowHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AbstractViewHolder =
        when (viewType) {
            100 -> createCornerViewHolder(parent)
            200 -> createLabelCellViewHolder(parent)
            else -> createLabelCellViewHolder(parent)
        }
}
