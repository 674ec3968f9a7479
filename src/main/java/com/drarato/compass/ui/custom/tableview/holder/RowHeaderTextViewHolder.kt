/*
 * Row header holder with one text line and its root layout. applyTextColor resolves a color
 * resource through the item view's resources and applies it to the first title.
 */
package com.drarato.compass.ui.custom.tableview.holder

import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.binding.TableViewRowHeaderBinding

class RowHeaderTextViewHolder(
    layoutBinding: TableViewRowHeaderBinding
) : AbstractViewHolder(
    layoutBinding.root
) {
    val rowHeaderOne: TextView? = layoutBinding.rowHeaderOneText
    val rowHeaderContainer: LinearLayout = layoutBinding.rootLayout
    fun applyTextColor(  @ColorRes color: Int) {
        // A null theme is passed to getColor. If rowHeaderOne is null, this call does nothing.
        rowHeaderOne?.setTextColor(itemView.resources.getColor(color, null))
    }
}
