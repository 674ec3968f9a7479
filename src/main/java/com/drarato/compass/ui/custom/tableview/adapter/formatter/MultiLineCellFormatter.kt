/*
 * Lays out an expanded cell as a row of sub-cells, one for each tab-separated part of its text,
 * each part parsed as HTML and sized to the column's width. Invisible caret views are added at
 * both ends of the row. The context is held weakly, and once it is gone the binding methods do
 * nothing.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.binding.TableViewLabCellBinding
import com.drarato.compass.ui.custom.tableview.holder.CellViewHolder
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.util.resources.ResourceProviderFactory
import java.lang.ref.WeakReference

open class MultiLineCellFormatter(
    context: Context,
    resourcesProvider: ResourceProviderFactory,
    commentResolver: CommentResolver? = null,
    showMoreFormatter: ShowMoreFormatter? = null,
    val tableSizeSpec: TableSizeSpec
) : CellFormatter(commentResolver, showMoreFormatter, resourcesProvider) {

    /**
     * A weak reference, so the formatter does not keep the context alive; bindSplitCell and
     * addCaret return early after it has been collected.
     */
    val contextRef = WeakReference(context)

    fun bindSplitCell(holder: CellViewHolder, cell: TableCell, column: Int) {
        val context = contextRef.get() ?: return

        holder.cellViews.cellText.visibility = View.GONE
        holder.cellViews.cellsContainer.visibility = View.VISIBLE
        // Existing children are cleared first, so a reused holder does not pile up sub-cells from
        // earlier bindings.
        holder.cellViews.cellsContainer.removeAllViews()

        // For example, "a\tb" gives two parts. Empty text gives one empty part, and null text
        // gives none, which also means no carets are added.
        val cells = cell.text?.split("\t")?.toTypedArray() ?: emptyArray()

        addCaretIfNeeded(holder, cells)

        for (i in cells.indices) {
            val binding = TableViewLabCellBinding.inflate(LayoutInflater.from(context))
            var cellValue = cells[i]

            // Only the text before the first "LIV" is shown, and that sub-cell gets a white
            // background.
            if (cells[i].contains("LIV")) {
                cellValue = cells[i].split("LIV").toTypedArray()[0]
                resources.getColorProvider()?.let {
                    binding.cellTv.setBackgroundColor(it.getColor(R.color.white))
                }
            }
            binding.cellTv.text = Html.fromHtml(cellValue)
            // Each sub-cell's view id is its index within the split text.
            binding.cellTv.id = i
            binding.root.layoutParams = LinearLayout.LayoutParams(
                tableSizeSpec.getColumnWidth(column),
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            holder.cellViews.cellsContainer.addView(binding.root)
        }
        // Called before and after the loop, so "a\tb" produces four children: caret, a, b, caret.
        addCaretIfNeeded(holder, cells)
    }

    private fun addCaretIfNeeded(holder: CellViewHolder, cells: Array<String>) {
        if (cells.isNotEmpty()) {
            addCaret(holder)
        }
    }

    fun addCaret(holder: CellViewHolder) {
        val context = contextRef.get() ?: return
        // INVISIBLE still takes up layout space, so the caret's width is reserved without being
        // drawn.
        val caret = TextView(context).apply {
            visibility = View.INVISIBLE
            text = this@MultiLineCellFormatter.resources.getStringProvider()?.getString(R.string.column_header_right_caret).orEmpty()
        }
        holder.cellViews.cellsContainer.addView(caret)
    }
}
