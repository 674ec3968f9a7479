/*
 * Base adapter for the tableview library that sizes and styles cells, column headers and row
 * headers from Formatters and dimension resources. Row heights are shared through maxRowHeights.
 * Cell and row-header binding compute a height from the line count and never lower the stored
 * value. They then post refreshes, delayed 10 ms and replacing any pending one, so cells bound
 * earlier are rebound at the row's tallest height. Column-header binding records each column's
 * final width, including carets and separators, in columnWidths. setCustomColumnWidths resets the
 * height cache so heights are recomputed for the new widths.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import com.drarato.compass.R
import com.drarato.compass.binding.TableViewCornerBinding
import com.drarato.compass.binding.TableViewLabColumnHeaderBinding
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.ColumnHeaderCellViewHolder
import com.drarato.compass.ui.custom.tableview.holder.RowHeaderTextViewHolder
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.util.CommonUtils
import com.drarato.compass.util.UiUtils
import kotlin.math.roundToInt

abstract class BaseTableAdapter(
    val context: Context,
    val formatters: Formatters,
) : com.evrencoskun.tableview.adapter.AbstractTableAdapter<DataCell, TableCell, TableCell>(context) {

    /**
     * Inflater shared by the corner view and the column-header label bindings.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Text size is set to the table cell text size in init; the paint measures the caret and wraps
     * commented text, so its size must match the rendered text.
     */
    private val textPaint: Paint = Paint()
    /**
     * Vertical padding, added twice (top and bottom) to every computed cell height; also the
     * margin passed to row-header height measurement.
     */
    private val margin: Int
    /**
     * Extra height added once to the computed height of commented cells only.
     */
    private val cellHeight: Int
    /**
     * Space per column: added once per column in totalWidth, and twice to a column header that
     * shows carets.
     */
    private val separatorWidth: Int
    /**
     * Width of the right caret string at cell text size; the same value is used for both carets
     * when a header's width is widened.
     */
    protected var caretWidth: Int
    /**
     * 2 * margin + 2 * small margin, e.g. 2*16 + 2*8 = 48 px.
     */
    private var cornerWidth: Int

    /**
     * Keyed by row position. Binding only raises an entry, so every cell in a row ends up at the
     * row's tallest height. The map is cleared by setCustomColumnWidths, and removeRowRange() drops one entry.
     */
    protected val maxRowHeights = HashMap<Int, Int>()
    /**
     * Rebinds everything, so row headers and every cell in a row pick up a height raised in
     * maxRowHeights.
     */
    protected val rowHeightRunnable: Runnable = Runnable { notifyDataSetChanged() }
    /**
     * Created with no Looper, so it posts to the looper of the thread that builds the adapter.
     * Calling removeCallbacks before postDelayed merges all raises within 10 ms into one refresh.
     */
    protected val rowHeightHandler = Handler()

    /**
     * Refreshes only the cell recycler; nothing happens while the library has not yet created that
     * adapter.
     */
    protected val columnWidthRunnable: Runnable =
        Runnable { cellRecyclerViewAdapter?.notifyCellDataSetChanged() }

    protected val columnWidthHandler = Handler()
    /**
     * Keyed by column index; bindColumnHeader stores the adjusted header width here.
     */
    protected val columnWidths = HashMap<Int, Int>()
    var expanded = false

    /**
     * View type of the item at [position]: 100 for wide items, 200 otherwise.
     */
    override fun getColumnHeaderItemViewType(position: Int): Int {
        val columnHeader = getColumnHeaderItem(position)
        // A missing header counts as not wide and gets 200.
        return if (columnHeader?.isWide == true) 100 else 200
    }

    /**
     * View type of the cell: 100 for wide cells, 200 otherwise.
     */
    override fun getCellItemViewType(rowPosition: Int, columnNumber: Int): Int {
        // The library getter takes the column first, then the row.
        val cell = getCellItem(columnNumber, rowPosition)
        return if (cell?.isWide == true) 100 else 200
    }

    /**
     * All items of this kind share a single view type.
     */
    override fun getRowHeaderItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Bind Cell View Holder
     *
     * @param viewHolder   : cell view holder
     * @param cellItemModel : displayed value
     * @param columnNumber : position of column
     * @param rowNumber  : position of row
     * @param columnWidth : width of the column
     */
    fun bindCell(
        viewHolder: com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder,
        cellItemModel: Any,
        columnNumber: Int,
        rowNumber: Int,
        columnWidth: Int,
    ) {
        // These casts throw if the holder is not a CellViewHolder or the model is not a TableCell.
        val viewHolder = viewHolder as CellViewHolder
        val item = cellItemModel as TableCell
        val textLength = item.tag?.length ?: 0
        // Lines are counted from whatever text cellText holds at this moment, wrapped to
        // columnWidth.
        var numOfLines = UiUtils.getLineCount(viewHolder.cellViews.cellText, columnWidth)
        if (item.isCommented) {
            // A collapsed commented cell with 5 or more lines is sized for 3 lines, matching
            // setMaxLines(3) in bindCellContent; for example, 7 measured lines become 3.
            if (formatters.showMoreFormatter != null && !formatters.showMoreFormatter?.isExpanded!! && numOfLines >= 5) {
                numOfLines = 3
            }
        }
        bindCellHeight(columnNumber, rowNumber, numOfLines, item, viewHolder, columnWidth)
    }

    /**
     * Height = lines * (lineHeight + lineSpacingExtra * lineSpacingMultiplier) + comment height +
     * 2 * margin, truncated to Int. For example, 3 lines at lineHeight 40 with no extra spacing
     * and margin 16 give 120 + 0 + 32 = 152, which is then raised to the row's stored maximum.
     */
    private fun bindCellHeight(
        columnNumber: Int,
        rowNumber: Int,
        numOfLines: Int,
        item: TableCell,
        viewHolder: CellViewHolder,
        columnWidth: Int,
    ) {
        // The holder keeps the exact layout params set below, so RecyclerView must not reuse it
        // for another position.
        viewHolder.setIsRecyclable(false)

        // This reads the field cellHeight; from the next statement on, cellHeight names the local
        // variable.
        val requiredHeight = if (item.isCommented) cellHeight else 0

        var cellHeight =
            (numOfLines * (viewHolder.cellViews.cellText.lineHeight + viewHolder.cellViews.cellText.lineSpacingExtra * viewHolder.cellViews.cellText.lineSpacingMultiplier) + requiredHeight + this.margin * 2).toInt()

        // A cell shorter than the row's recorded height is stretched to it, so all cells in a row
        // line up.
        val maxHeight = maxRowHeights[rowNumber]
        if (maxHeight != null && cellHeight < maxHeight) {
            cellHeight = maxHeight
        }

        // Mark Cell Height
        setCellSize(viewHolder, cellHeight, columnWidth)
        alignFirstColumn(columnNumber, viewHolder)
        // Nothing new was learned when the stored maximum already covers this cell, so no refresh
        // is scheduled. This stops the rebinds that the posted refresh triggers from looping
        // forever.
        if (maxHeight != null && maxHeight >= cellHeight) {
            return
        }

        // Save the maximum height
        maxRowHeights[rowNumber] = cellHeight

        // post notification listener
        rowHeightHandler.removeCallbacks(rowHeightRunnable)
        rowHeightHandler.postDelayed(rowHeightRunnable, 10)

        columnWidthHandler.removeCallbacks(columnWidthRunnable)
        columnWidthHandler.postDelayed(columnWidthRunnable, 10)
    }

    /**
     * Commented cells set the show-more/show-less label and the line limit. Then the toggle is
     * shown when there are 5 or more lines. Otherwise the toggle is hidden and the text is
     * assigned.
     */
    private fun bindCellContent(
        viewHolder: CellViewHolder,
        columnNumber: Int,
        rowNumber: Int,
        item: TableCell,
        numOfLines: Int,
    ) {
        if (item.isCommented) {

            val showMoreFormatter = formatters.showMoreFormatter
            if (showMoreFormatter != null && !showMoreFormatter.isExpanded) {
                viewHolder.cellViews.showMoreText.setText(R.string.show_more)
                viewHolder.cellViews.cellText.setMaxLines(3)
            } else {
                viewHolder.cellViews.showMoreText.setText(R.string.show_less)
                viewHolder.cellViews.cellText.setMaxLines(numOfLines + 5)
            }
        }

        val maxNumForShowMore = 5
        // The text is assigned only in the else branch. Non-commented cells are always passed 1
        // line, so they always take that branch.
        if (numOfLines >= maxNumForShowMore) {
            viewHolder.cellViews.showMoreText.contentDescription =
                "Show_More_txt_${columnNumber}_${rowNumber}"
            viewHolder.cellViews.showMoreText.visibility = View.VISIBLE
        } else {
            viewHolder.cellViews.cellText.text = item.text?.let { formatText(it) }
            viewHolder.cellViews.showMoreText.visibility = View.GONE
        }
    }


    /**
     * Replaces the root's layout params with fixed LinearLayout params of the given width and
     * height.
     */
    private fun setCellSize(viewHolder: CellViewHolder, cellHeight: Int, columnWidth: Int) {
        // Change height of nested scrollview item
        val layoutParams = LinearLayout.LayoutParams(columnWidth, cellHeight)

        viewHolder.cellViews.rootView.setLayoutParams(layoutParams)
    }

    /**
     * Change alignment of first column for text cells
     *
     * @param columnNumber : position of column
     * @param viewHolder : Cell view holder
     */
    protected fun alignFirstColumn(
        columnNumber: Int,
        viewHolder: CellViewHolder,
    ) {
        // Only column 0 is changed; other columns keep the gravity already on the view.
        if (columnNumber == 0) {
            viewHolder.cellViews.cellText.gravity =
                Gravity.START or Gravity.CENTER_VERTICAL // Align to start, vertically centered
        }
    }

    /**
     * Line counts depend on column widths, so cached row heights are cleared. Both the cells and
     * the column headers are then rebound with the new widths.
     */
    fun setCustomColumnWidths(customWidths: HashMap<Int, Int>) {
        formatters.tableSizeSpec.columnsCustomWidth = customWidths
        maxRowHeights.clear()
        cellRecyclerViewAdapter?.notifyCellDataSetChanged()
        columnHeaderRecyclerViewAdapter?.notifyDataSetChanged()
    }

    /**
     *
     * Get the total width of the table
     */
    protected val totalWidth: Int
        get() {
            // Column count * default width, with the product truncated to Int, plus one separator
            // per column; custom widths are not used. For example, 4 columns at 120 with separator
            // 2 give 480 + 8 = 488. It throws if the column-header adapter is not set yet.
            return (columnHeaderRecyclerViewAdapter!!.itemCount * formatters.tableSizeSpec.defaultColumnWidth).toInt() + separatorWidth * columnHeaderRecyclerViewAdapter!!.itemCount
        }

    /**
     * Runs after the property initializers above, so textPaint already exists when its size is
     * set.
     */
    init {
        textPaint.setTextSize(context.resources.getDimensionPixelSize(R.dimen.table_view_cell_textsize).toFloat())
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.table_view_margin_normal)
        this.cellHeight =
            context.getResources().getDimensionPixelSize(R.dimen.table_view_cell_height)
        this.separatorWidth =
            context.getResources().getDimensionPixelOffset(R.dimen.separator_width)
        // Measured after the text size is set, so the width matches the cell text size.
        caretWidth =
            textPaint.measureText(context.getString(R.string.column_header_right_caret))
                .toInt()
        cornerWidth =
            (2 * this.margin + context.resources.getDimensionPixelSize(R.dimen.table_view_margin_small) * 2).toFloat()
                .roundToInt()
    }

    /**
     * Inflates the corner layout with both header labels blank.
     */
    protected fun createCornerView(): View {
        val cornerView = TableViewCornerBinding.inflate(inflater)
        cornerView.cornerHeaderOneText.text = ""
        cornerView.cornerHeaderTwoText.text = ""
        return cornerView.root
    }

    /**
     * Appends a caret TextView to the end of cellsContainer, so the order of calls decides its
     * position. Any type other than LEFT_CARET gives the right caret.
     */
    protected fun addCaretView(columnViewHolder: ColumnHeaderCellViewHolder, type: Int) {
        val caretView = TextView(context)
        val caretText: String
        if (type == LEFT_CARET) {
            caretText = context.getString(R.string.column_header_left_caret)
        } else {
            caretText = context.getString(R.string.column_header_right_caret)
        }
        caretView.text = caretText
        columnViewHolder.cellsContainer.addView(caretView)
    }

    /**
     * The header text is split on tabs, and each part becomes a label columnWidth wide that fills
     * the height (-1 is MATCH_PARENT). Checked headers get a left caret before the labels and a
     * right caret after. Pinned headers past position 0 get them the other way round. A null text
     * yields no labels.
     */
    protected fun bindColumnHeader(
        columnViewHolder: ColumnHeaderCellViewHolder,
        columnHeader: DataCell,
        columnPosition: Int,
        columnIndex: Int,
    ) {
        // The container is reset and emptied first, so a rebound holder does not keep the previous
        // labels or carets.
        columnViewHolder.columnHeaderOne.visibility = View.GONE
        columnViewHolder.cellsContainer.visibility = View.VISIBLE
        columnViewHolder.cellLayout.visibility = View.GONE
        columnViewHolder.cellsContainer.removeAllViews()

        val columns = columnHeader.text?.split("\t") ?: emptyList()
        val columnWidth = formatters.tableSizeSpec.getColumnWidth(columnIndex)
        var adjustedWidth = columnWidth
        var addCaret = false

        if (columnHeader.isChecked) {
            addCaretView(columnViewHolder, LEFT_CARET)
        } else if (columnHeader.isPinned && columnPosition > 0) {
            addCaretView(columnViewHolder, RIGHT_CARET)
        }

        for (i in columns.indices) {
            val itemCellViewBinding = TableViewLabColumnHeaderBinding.inflate(inflater).apply {
                root.text = columns[i]
                // Each label's id is its index in the split text.
                root.id = i
                root.layoutParams = LinearLayout.LayoutParams(columnWidth, -1)
            }
            columnViewHolder.cellsContainer.addView(itemCellViewBinding.root)
        }

        if (columnHeader.isChecked) {
            addCaretView(columnViewHolder, RIGHT_CARET)
            addCaret = true
        } else if (columnHeader.isPinned && columnPosition > 0) {
            addCaretView(columnViewHolder, LEFT_CARET)
            addCaret = true
        }

        // Without carets the width stays one columnWidth, even when there are several labels. With
        // carets it becomes columnWidth * labels + 2 * caretWidth + 2 * separatorWidth, e.g. 100*2
        // + 2*12 + 2*2 = 228.
        if (addCaret) {
            adjustedWidth = adjustedWidth * columns.size + 2 * caretWidth + 2 * separatorWidth
        }

        // The same width goes to columnWidths, the header container and the item view, so all
        // three agree.
        columnWidths[columnIndex] = adjustedWidth
        columnViewHolder.columnHeaderContainer.layoutParams.width = adjustedWidth

        columnViewHolder.cellsContainer.requestLayout()

        val layoutParams = columnViewHolder.itemView.layoutParams
        layoutParams.width = adjustedWidth
        columnViewHolder.itemView.layoutParams = layoutParams
        columnViewHolder.itemView.forceLayout()
    }

    /**
     * Checks if a column is sortable
     *
     * @param columnHeader : column header
     * @return True if the column is sortable
     */
    protected fun isColumnSortable(columnHeader: DataCell): Boolean {
        return columnHeader.isPinned
    }

    /**
     * Measures the row-header text height, then takes the larger of it and the row's stored
     * height. Only its own larger or equal height is written back.
     */
    protected fun bindRowHeader(
        rowHeaderViewHolder: RowHeaderTextViewHolder,
        rowHeader: TextCell,
        rowPosition: Int,
    ) {
        // A local that shadows the field; it stays 0 when a highlighted row's menu icon cannot be
        // loaded.
        var cellHeight = 0

        rowHeaderViewHolder.setIsRecyclable(false)
        rowHeaderViewHolder.rowHeaderOne?.text = rowHeader.text

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            weight = 1f
        }
        rowHeaderViewHolder.rowHeaderOne?.layoutParams = layoutParams
        // Highlighted rows get the menu style and a click listener. Their text is measured on a
        // width reduced by the menu icon's intrinsic width and padding_normal.
        if (rowHeader.isHighlighted) {
            // The icon is used here only for its width.
            val menuIcon = ContextCompat.getDrawable(context, R.drawable.ic_menu)
            rowHeaderViewHolder.rowHeaderOne?.let { formatters.menuFormatter?.applyMenuStyle(it, context) }

            rowHeaderViewHolder.rowHeaderOne?.setOnClickListener {
                // The position passed is the one captured at bind time.
                formatters.menuFormatter?.menuCallback?.onRowHeaderClick(
                    it,
                    rowPosition
                )
            }

            menuIcon?.let {
                cellHeight = UiUtils.calculateTextHeight(
                    rowHeaderViewHolder.rowHeaderOne,
                    formatters.tableSizeSpec.rowHeaderWidth - it.intrinsicWidth - context.resources.getDimensionPixelOffset(R.dimen.padding_normal),
                    margin
                )
            }

        } else {
            // Text sits at the end when a menu formatter exists, and at the start otherwise.
            rowHeaderViewHolder.rowHeaderOne?.gravity =
                if (formatters.menuFormatter != null) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL

            cellHeight = UiUtils.calculateTextHeight(
                rowHeaderViewHolder.rowHeaderOne,
                formatters.tableSizeSpec.rowHeaderWidth,
                margin
            )
        }

        rowHeaderViewHolder.rowHeaderContainer.post {
            // Even rows get the alternate colour and odd rows get white, the same pattern as
            // bindCellBackground, so header and cells match.
            if (rowPosition % 2 == 0) {
                rowHeaderViewHolder.rowHeaderContainer.setBackgroundColor(
                    rowHeaderViewHolder.rowHeaderContainer.context.getColor(R.color.table_view_alternate_row_color)
                )
            } else {
                rowHeaderViewHolder.rowHeaderContainer.setBackgroundColor(
                    rowHeaderViewHolder.rowHeaderContainer.context.getColor(R.color.white)
                )
            }
        }

        // A stored taller height wins and the map is left alone. Otherwise this height is stored
        // and only the cell refresh is posted, so the cells grow to match.
        val maxHeight = maxRowHeights[rowPosition]
        if (maxHeight != null && cellHeight < maxHeight) {
            val layoutParams = rowHeaderViewHolder.itemView.layoutParams
            layoutParams.height = maxHeight
            layoutParams.width = formatters.tableSizeSpec.rowHeaderWidth
            rowHeaderViewHolder.itemView.layoutParams = layoutParams

        } else {
            val layoutParams = rowHeaderViewHolder.itemView.layoutParams
            layoutParams.height = cellHeight
            layoutParams.width = formatters.tableSizeSpec.rowHeaderWidth
            rowHeaderViewHolder.itemView.layoutParams = layoutParams

            maxRowHeights[rowPosition] = cellHeight

            columnWidthHandler.removeCallbacks(columnWidthRunnable)
            columnWidthHandler.postDelayed(columnWidthRunnable, 10)
        }
    }

    /**
     * Formats the single text based on its content:
     * - If the text contains the specified font color, it converts it to HTML.
     * - Otherwise, it returns the text as is.
     *
     * @param text The input string to be formatted.
     * @return The formatted text as a CharSequence.
     */
    protected fun formatText(text: String): CharSequence {
        // Only text containing that exact tag string is parsed as HTML; any other text, including
        // other markup, is shown as is.
        return when {
            text.contains("<font color=#FF6B6B>") ->
                Html.fromHtml(text) // Convert to HTML if the color font tag is present

            else -> text // No formatting needed, return as is
        }
    }

    /**
     * Binds the cell text and returns the width used for the cell
     *
     */
    protected open fun bindCellText(
        columnNumber: Int,
        rowNumber: Int,
        item: TableCell,
        viewHolder: CellViewHolder,
        columnWidth: Int,
    ): Int {
        // Commented cells are measured across the full totalWidth rather than their column.
        var columnWidth = columnWidth

        // Check if the cell is commented and adjust the width and text formatting accordingly
        if (item.isCommented) {
            columnWidth = totalWidth
            // if there is a need to cut the comment text after the space between the words,
            // to prevent from the text showing cut words, use wrapText(s, width, textPaint) only for the commented cells
            val cellText = item.text

            // The HTML is stripped before wrapping, so markup does not count toward the line
            // width.
            val textLines =
                UiUtils.wrapText(cellText?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() }, columnWidth.toFloat(), textPaint)
            // Newlines are counted in the raw text, before the HTML is stripped.
            val numOfLines = CommonUtils.countOccurrences(
                item.text,
                "\n"
            ) + 1 // +1 because countOccurrences counts only the '\n' separators
            bindCellContent(
                viewHolder,
                columnNumber,
                rowNumber,
                item,
                if (textLines.size < numOfLines) numOfLines else textLines.size
            )

        } else {
            bindCellContent(viewHolder, columnNumber, rowNumber, item, 1)
        }

        // totalWidth for commented cells; otherwise the width passed in.
        return columnWidth
    }

    /**
     * Populating row of single line text cells with background color
     * Alternate row color for even rows
     * White background for odd rows
     */
    protected fun bindCellBackground(position: Int, viewHolder: CellViewHolder) {
        // define background color
        val expandedColor =
            viewHolder.cellViews.cellText.context.getColor(R.color.table_view_alternate_row_color)
        val defaultColor: Int =
            viewHolder.cellViews.cellText.context.getColor(R.color.white)
        // Position 0 gets the alternate colour, position 1 gets white, and so on.
        val backgroundColor = if (position % 2 == 0) expandedColor else defaultColor

        // Enabled cells blend 10% of the highlight colour into the row colour and set it on
        // cellContainer right away. Other cells get the plain colour on rootView, posted to run
        // after layout.
        if (viewHolder.enabled) {

            // show background highlight
            val highlightColor =
                viewHolder.cellViews.cellText.context.getColor(R.color.table_view_expanded_cell_alpha_color)
            val alphaValue = 0.10f
            val resultColor =
                ColorUtils.blendARGB(backgroundColor, highlightColor, alphaValue)

            viewHolder.cellViews.cellContainer.setBackgroundColor(resultColor)
        } else {

            // set default color of background
            viewHolder.cellViews.rootView.post {
                viewHolder.cellViews.rootView.setBackgroundColor(backgroundColor)
            }
        }
    }

    /**
     * Reads the same enabled flag that drives the highlight in bindCellBackground.
     */
    protected fun isCellExpanded(clicked: CellViewHolder): Boolean {
        return clicked.enabled
    }

    override fun removeRowRange(rowPosition: Int, itemCount: Int) {
        // The cached height is dropped before the library removes the rows.
        maxRowHeights.remove(rowPosition)
        super.removeRowRange(rowPosition, itemCount)
    }

    /**
     * Tints the column header background when the column is highlighted
     */
    protected fun bindColumnHeaderBackground(
        columnViewHolder: ColumnHeaderCellViewHolder,
    ) {
        val highlightColor =
            columnViewHolder.columnHeaderOne.context.getColor(R.color.table_view_expanded_cell_alpha_color)
        val defaultColor = columnViewHolder.columnHeaderOne.context.getColor(R.color.white)
        val alphaValue = 0.10f
        val resultColor =
            ColorUtils.blendARGB(defaultColor, highlightColor, alphaValue)

        // Highlighted headers get white with 10% of the highlight colour blended in; the others
        // get plain white.
        if (columnViewHolder.highlighted) {
            columnViewHolder.cellsContainer.setBackgroundColor(resultColor)
        } else {
            columnViewHolder.cellsContainer.setBackgroundColor(defaultColor)
        }
    }

    /**
     * Row Selection listeners
     */
    interface OnRowsSelectedListener {
        /**
         * Receives the column and the list of selected row positions.
         */
        fun onRowsSelected(columnPosition: Int, selectedRows: MutableList<Int>)
    }

    interface OnTextSelectedListener {
        /**
         * Receives the selected text as a plain string.
         */
        fun onTextSelected(selectedText: String)
    }

    interface OnRowHeaderClickListener {
        fun onRowHeaderClick(rowHeaderView: View, position: Int)
    }

    /**
     * Caret type codes for addCaretView.
     */
    companion object {
        private const val LEFT_CARET = 1
        private const val RIGHT_CARET = 2
    }
}
