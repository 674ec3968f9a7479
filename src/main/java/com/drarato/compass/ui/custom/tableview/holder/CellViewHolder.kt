/*
 * Base holder for a table cell: it wraps a CoreCellViews bundle and sends taps to listeners taken
 * from Formatters. bindComment makes the container report its comment text when tapped.
 * bindShowMore makes the show-more label report the row index and column numbers. Each bind
 * replaces the listener left by an earlier bind on a recycled holder.
 */
package com.drarato.compass.ui.custom.tableview.holder

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

open class CellViewHolder(
    val cellViews: CoreCellViews,
    val formatters: Formatters
) : AbstractViewHolder(cellViews.rootView) {
    open var enabled: Boolean = false
    fun bindComment(comment: String) {
        // A blank comment clears any earlier click listener on the container.
        if (comment.isNotBlank()) {
            cellViews.cellContainer.setOnClickListener{
                // If the comment formatter or its listener is null, the tap does nothing.
                formatters.commentFormatter?.listener?.onTextSelected(comment)
            }
        } else {
            cellViews.cellContainer.setOnClickListener(null)
        }
    }

    fun bindShowMore(index: Int, columnNumber: List<Int>){
        cellViews.showMoreText.setOnClickListener {
            // toMutableList hands the listener a new list, so changes the listener makes do not
            // reach the caller's list.
            formatters.showMoreFormatter?.itemListener?.onRowsSelected(index, columnNumber.toMutableList())
        }
    }

}
