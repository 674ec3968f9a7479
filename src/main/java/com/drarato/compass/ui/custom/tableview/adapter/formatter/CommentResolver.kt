/*
 * Picks the comment for a cell from its records and sets the comment icon's visibility while doing
 * so.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.view.View
import android.widget.ImageView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.model.TableCell

class CommentResolver(
    val listener: BaseTableAdapter.OnTextSelectedListener?
) {

    /**
     * Returns the code of the first record whose code is not empty. Each skipped record hides the
     * icon, and the icon is shown on a match unless the cell has the ShowCommentInCell flag. For
     * example, codes null, empty, "X" hide the icon twice and then return "X". It returns an empty
     * string when there are no records or none match.
     */
    fun resolveComment(commentIv: ImageView, cell: TableCell): String? {
        return cell.subCells?.let {
            for (record in it) {
                if (record.code.isNullOrEmpty()) {
                    // Hide the IV
                    commentIv.visibility = View.GONE
                    continue
                }
                if (!cell.hasFlag("ShowCommentInCell")) {
                    commentIv.visibility = View.VISIBLE
                }
                return record.code
            }
            ""
        } ?: ""
    }
}
