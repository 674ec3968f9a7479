/*
 * Row header holder that exposes both title lines and the root layout of
 * TableViewRowHeaderBinding. Nothing is hidden here, so an adapter fills or hides each line
 * itself.
 */
package com.drarato.compass.ui.custom.tableview.holder

import android.widget.LinearLayout
import android.widget.TextView
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.binding.TableViewRowHeaderBinding

class RowHeaderViewHolder(
    layoutBinding: TableViewRowHeaderBinding
) : AbstractViewHolder(
    layoutBinding.root
) {
    val rowHeaderOne: TextView = layoutBinding.rowHeaderOneText
    val rowHeaderTwo: TextView = layoutBinding.rowHeaderTwoText
    val rowHeaderContainer: LinearLayout = layoutBinding.rootLayout
}
