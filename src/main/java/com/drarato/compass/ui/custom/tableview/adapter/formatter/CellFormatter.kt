/*
 * Turns a cell's validation records into coloured, spaced text, wires up any comment on the cell,
 * and measures how many lines the cell needs. measureCell first builds the text with
 * buildCommentSpannable, then asks commentResolver for a comment that sets the icon, click action
 * or inline text, then measures both text views at the column width. The decorator may then adjust
 * the line count before it is returned.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.model.CellValidation
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.util.resources.ResourceProviderFactory

open class CellFormatter(
    val commentResolver: CommentResolver?,
    val cellDecorator: ShowMoreFormatter?,
    val resources: ResourceProviderFactory
) {

    /**
     * Appends each record's message with a spacer between records but not after the last one, and
     * gives each message and its following spacer the same colour. For example, three records give
     * message1, spacer, message2, spacer, message3. A null or empty list gives empty text.
     */
    fun buildCommentSpannable(
        subCells: List<CellValidation>?,
        finalSpacer: String
    ): Spannable {
        SpannableStringBuilder().also { sb ->
            subCells?.forEach { record ->
                val res = if (record.hasOutOfRange)
                    // An out-of-range record is drawn red, any other record in the normal text
                    // colour; white is used when no colour provider is available.
                    R.color.labs_table_red
                else R.color.signin_text
                sb.append(
                    record.message,
                    ForegroundColorSpan(
                        resources.getColorProvider()?.getColor(res) ?: Color.WHITE
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (subCells.indexOf(record) != subCells.lastIndex) {
                    sb.append(
                        finalSpacer,
                        ForegroundColorSpan(
                            resources.getColorProvider()?.getColor(res) ?: Color.WHITE
                        ),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return sb
        }
    }

    /**
     * Returns a list of two line counts, maxLines first and then the line count of showMoreText.
     * These are numbers of lines, not pixels.
     */
    fun measureCell(
        viewHolder: CellViewHolder,
        cell: TableCell,
        finalWidth: Int,
        column: Int,
        row: Int
    ): List<Int> {
        viewHolder.bindShowMore(row, listOf(column))
        viewHolder.bindComment("")
        viewHolder.cellViews.cellText.visibility = View.VISIBLE
        viewHolder.cellViews.cellsContainer.visibility = View.GONE

        val height: Int
        var maxLines: Int
        if (!cell.subCells.isNullOrEmpty()) {
            val finalSpacer =
                if (cell.isCommented) "\n\n" else cell.title
            viewHolder.cellViews.cellText.setText(
                buildCommentSpannable(cell.subCells, finalSpacer),
                TextView.BufferType.SPANNABLE
            )
            val imageView: ImageView = viewHolder.cellViews.commentIcon
            // If there is a comment, show the icon and make the cell clickable
            val comment = commentResolver?.resolveComment(imageView, cell) ?: ""
            if (comment.isNotBlank()) {
                // Clicking the cell sends the comment to the resolver's listener. Nothing happens
                // if there is no resolver or no listener.
                viewHolder.cellViews.cellContainer.setOnClickListener {
                    onCommentClick(this, comment, it)
                }
                // The ShowCommentInCell flag puts the comment on a new line, in brackets, below
                // the record text, instead of showing an icon; the resolver also leaves the icon
                // alone for such cells.
                if (cell.hasFlag("ShowCommentInCell")) {
                    val originalText = viewHolder.cellViews.cellText.text
                    val linebreak = System.getProperty("line.separator") ?: "\n"
                    val sb = SpannableStringBuilder(originalText)
                    sb.append(linebreak)
                    val format = String.format("(%s)", comment)
                    sb.append(format)
                    viewHolder.cellViews.cellText.setText(sb)
                } else if (cell.hasFlag("TxNotPerformed")) {
                    viewHolder.cellViews.commentIcon.setImageResource(R.drawable.ic_outline_error)
                } else {
                    viewHolder.cellViews.commentIcon.setImageResource(R.drawable.ic_lab_comment)
                }
            }

            // Measure to calculate the line count, using the width of the column
            viewHolder.cellViews.cellText.measure(
                View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            viewHolder.cellViews.showMoreText.measure(
                View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            height = viewHolder.cellViews.showMoreText.lineCount
            maxLines = viewHolder.cellViews.cellText.lineCount
            // The decorator may replace the measured line count; with no decorator, the measured
            // count is kept. For example, text that wraps to 4 lines with a one-line show-more
            // text returns [4, 1].
            maxLines = cellDecorator?.updateReadMore(
                column, row, cell, maxLines,
                viewHolder.cellViews.showMoreText, viewHolder.cellViews.cellText
            ) ?: maxLines
        } else {
            // A cell with no records shows a dash and counts as one line for both values.
            viewHolder.cellViews.cellText.text = "–"
            height = 1
            maxLines = 1
        }
        return listOf(maxLines, height)
    }

    private fun onCommentClick(formatter: CellFormatter, comment: String, view: View) {
        formatter.commentResolver?.listener?.onTextSelected(comment)
    }
}
