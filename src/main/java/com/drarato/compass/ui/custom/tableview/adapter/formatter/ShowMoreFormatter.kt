package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.model.TableCell

/**
 * The expanded flag is exposed only through isExpanded and setExpanded, and updateReadMore never
 * reads it.
 */
class ShowMoreFormatter(val itemListener: BaseTableAdapter.OnRowsSelectedListener?, private var expanded: Boolean) {
    /**
     * Updates the "Read More" / "Show Less" UI elements for a given cell based on its content and state
     * @param readMoreTv "Show More" text View
     * @param cellTv Individual cell text view to enforce "show more"
     * @return the final display line count for the cell text.
     */
    fun updateReadMore(
        columnIndex: Int,
        rowIndex: Int,
        cell: TableCell,
        lineCount: Int,
        readMoreTv: TextView,
        cellTv: TextView
    ): Int {
        var maxLines = lineCount
        var updatedLineCount = lineCount

        if (cell.isCommented) {
            // Editable cells may grow up to 5 lines past their count. Non-editable cells are fixed
            // at exactly 3 lines, so a count of 7 returns 3.
            if (cell.editable) {
                readMoreTv.setText(R.string.show_less)
                cellTv.maxLines = lineCount + 5 // makes the cell grow
            } else {
                maxLines = 3
                updatedLineCount = lineCount.coerceAtMost(maxLines)
                readMoreTv.setText(R.string.show_more)
                cellTv.maxLines = maxLines
                cellTv.setLines(maxLines) // makes the cell grow to 3 lines
            }
            // The link depends on the uncapped count of at least 3, whatever the editable state.
            // Its contentDescription carries the column and row indices.
            if (lineCount >= 3) {
                readMoreTv.contentDescription = "Show_More_txt_${columnIndex}_$rowIndex"
                readMoreTv.visibility = View.VISIBLE
            } else {
                readMoreTv.visibility = View.GONE
            }
        } else {
            readMoreTv.visibility = View.GONE
        }
        return updatedLineCount
    }

    val isExpanded: Boolean
        get() = expanded

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }
}
