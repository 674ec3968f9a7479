/*
 * Column header holder built from TableViewColumnHeaderBinding. It exposes the container, first
 * title, cell container, cell layout and comment icon for an adapter to fill. highlighted is plain
 * state that this class never reads.
 */
package com.drarato.compass.ui.custom.tableview.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.binding.TableViewColumnHeaderBinding

open class ColumnHeaderCellViewHolder(
    binding: TableViewColumnHeaderBinding
) : AbstractViewHolder(
    binding.root
) {
    val columnHeaderContainer: RelativeLayout = binding.container
    val columnHeaderOne: TextView = binding.columnHeaderOneText
    val cellsContainer: LinearLayout = binding.columnHeaderCellsContainer
    val cellLayout: RelativeLayout = binding.cellLayout
    val commentIcon: ImageView = binding.commentIcon
    var highlighted: Boolean = false
    init {
        // The second title is hidden at construction, so this holder shows one title line unless a
        // subclass or adapter makes it visible again.
        binding.columnHeaderTwoText.visibility = View.GONE
    }
}
