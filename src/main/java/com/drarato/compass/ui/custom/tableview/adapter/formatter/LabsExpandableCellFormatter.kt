package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.binding.TableViewLabCellBinding
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.util.resources.ResourceProviderFactory

/**
 * Adds multi-column lab cells on top of MultiLineCellFormatter, reusing its context, resource
 * provider, comment resolver, show-more decorator and size spec.
 */
class LabsExpandableCellFormatter(
    context: Context,
    resourcesProvider: ResourceProviderFactory,
    tableSizeSpec: TableSizeSpec,
    commentResolver: CommentResolver? = null,
    showMoreFormatter: ShowMoreFormatter? = null
) : MultiLineCellFormatter(
    context, resourcesProvider, commentResolver, showMoreFormatter, tableSizeSpec
) {
    /**
     * Rebuilds the holder's container with one inflated view per child cell and measures each at
     * the column width. Returns [max text lines, max read-more lines, max height in pixels] over
     * all measured children. The result is empty when the context is gone, and [1, 1, 1] when the
     * cell has no children.
     */
    fun measureCells(
        holder: CellViewHolder, cell: TableCell, columnIndex: Int, rowIndex: Int
    ): List<Int> {

        val safeContext = contextRef.get()
        if (safeContext == null) {
            return emptyList()
        }

        // The holder may be recycled, so old child views are cleared before new ones are added.
        holder.cellViews.cellText.visibility = View.GONE
        holder.cellViews.cellsContainer.visibility = View.VISIBLE
        holder.cellViews.cellsContainer.removeAllViews()

        // With no child list the container stays empty and visible, and the caller gets the
        // minimum sizes.
        val subCells = cell.childCells ?: return listOf(1, 1, 1)

        if (subCells.isNotEmpty()) addCaret(holder)

        // Uses the custom width for this column if one is set, otherwise the default width. The
        // same width drives measuring and the final layout params.
        val cellWidth = tableSizeSpec.getColumnWidth(columnIndex)
        // All three maxima start at 1, so the result never reports less than one line or one
        // pixel.
        var maxLines = 1
        var maxRMLines = 1
        var maxCellHeight = 1
        subCells.forEachIndexed { i, it ->
            val labCellBinding = TableViewLabCellBinding.inflate(
                LayoutInflater.from(safeContext), holder.cellViews.cellsContainer, false
            )

            // A child without its own subCells is still added, with its backgrounds and width, but
            // it is not measured and does not affect the maxima.
            val subCellValidation = it.subCells
            if (subCellValidation != null) {
                var cellText = cell.title
                if (cell.isCommented) { // Accommodate for read more click space
                    cellText = "\n\n"
                }
                // A null resolver or a blank comment leaves the child with no click handler and no
                // icon change.
                val rmCommentText = commentResolver?.resolveComment(labCellBinding.commentIv, it)
                val spannable = buildCommentSpannable(subCellValidation, cellText)
                labCellBinding.cellTv.setText(spannable, TextView.BufferType.SPANNABLE)

                if (!rmCommentText.isNullOrBlank()) {
                    labCellBinding.rootLayout.setOnClickListener {
                        commentResolver?.listener?.onTextSelected(rmCommentText)
                    }
                    // Only one branch applies, in this order. ShowCommentInCell appends the
                    // comment in parentheses on a new line, TxNotPerformed shows the error icon,
                    // and anything else gets the default comment icon.
                    if (cell.hasFlag("ShowCommentInCell")) {
                        val displayText = SpannableStringBuilder(labCellBinding.cellTv.text)
                            .append(System.getProperty("line.separator"))
                            .append(String.format("(%s)", rmCommentText))
                        labCellBinding.cellTv.setText(displayText)
                    } else if (cell.hasFlag("TxNotPerformed")) {
                        labCellBinding.commentIv.setImageResource(R.drawable.ic_outline_error)
                    } else { // Default comment icon
                        labCellBinding.commentIv.setImageResource(R.drawable.ic_lab_comment)
                    }
                }

                // An exact width with an unspecified height makes lineCount reflect wrapping at
                // the real column width.
                labCellBinding.cellTv.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        cellWidth, View.MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                var maxLine: Int = labCellBinding.cellTv.lineCount
                val showMoreFormatter = cellDecorator
                // For a commented, non-editable child, updateReadMore caps the count at 3. For
                // example, 7 measured lines become 3.
                if (showMoreFormatter != null) maxLine = showMoreFormatter.updateReadMore(
                    columnIndex, rowIndex, it, maxLine, labCellBinding.readMoreTv, labCellBinding.cellTv
                )

                labCellBinding.readMoreTv.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        cellWidth, View.MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val rmLines = labCellBinding.readMoreTv.lineCount

                // Line pitch in pixels. For example, a lineHeight of 40 plus a spacing extra of 4
                // times a multiplier of 1 gives 44.
                val lineHeight: Float =
                    labCellBinding.cellTv.lineHeight + labCellBinding.cellTv.lineSpacingExtra * labCellBinding.cellTv.lineSpacingMultiplier
                // Falls back to 0 when no dimen provider exists, which drops every margin term
                // below.
                val margin = resources.getDimenProvider()?.getDimenPixelSize(R.dimen.table_view_margin_small)
                    ?: 0

                var readMoreHeight = 0
                // Only commented cells reserve read-more space. For example, one read-more line of
                // height 40 with no extra spacing and a margin of 8 gives 40 + 16 = 56, which is
                // also set as the view's fixed height.
                if (cell.isCommented) {
                    readMoreHeight =
                        (labCellBinding.readMoreTv.lineHeight + (labCellBinding.readMoreTv.lineSpacingMultiplier * labCellBinding.readMoreTv.lineSpacingExtra).toInt()) * rmLines + margin * 2
                    labCellBinding.readMoreTv.height = readMoreHeight
                }
                // Continuing the example, 3 lines × 44 + 56 + 16 = 204. The value is truncated to
                // an Int only when it raises the maximum.
                val textHeight = (maxLine * lineHeight) + readMoreHeight + margin * 2
                if (maxCellHeight < textHeight) maxCellHeight = textHeight.toInt()

                if (maxLines < maxLine) maxLines = maxLine
                if (maxRMLines < rmLines) maxRMLines = rmLines

                // Reports the row together with the column index and the child's position, so the
                // listener can tell which child's read-more was tapped.
                labCellBinding.readMoreTv.setOnClickListener {
                    cellDecorator?.itemListener?.onRowsSelected(rowIndex, mutableListOf(columnIndex, i))
                }
            }

            // Unchecked children get a white text background, and hidden children get a white
            // background on the whole root.
            if (!it.isChecked) labCellBinding.cellTv.setBackgroundColor(
                resources.getColorProvider()?.getColor(R.color.white) ?: Color.WHITE
            )
            if (it.isHidden) labCellBinding.root.setBackgroundColor(
                resources.getColorProvider()?.getColor(R.color.white) ?: Color.WHITE
            )

            labCellBinding.root.layoutParams = LinearLayout.LayoutParams(
                cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            holder.cellViews.cellsContainer.addView(labCellBinding.root)
        }
        // addCaret is called once before and once after the children, and only when the list is
        // not empty.
        if (subCells.isNotEmpty()) addCaret(holder)

        return listOf(maxLines, maxRMLines, maxCellHeight)
    }
}
