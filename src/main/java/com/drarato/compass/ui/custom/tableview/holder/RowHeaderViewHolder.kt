package com.drarato.compass.ui.custom.tableview.holder

import android.widget.LinearLayout
import android.widget.TextView
import com.evrencoskun.tableview.g.e.g.b_2
import com.drarato.compass.binding.TableViewRowHeaderBinding

class RowHeaderViewHolder(
    layoutBinding: TableViewRowHeaderBinding
) : b_2(
    layoutBinding.root
) {
    /**
     * Both text views come from the same row header layout.
     */
    val rowHeaderOne: TextView = layoutBinding.rowHeaderOneTv
    val rowHeaderTwo: TextView = layoutBinding.rowHeaderTwoTv
    val rowHeaderContainer: LinearLayout = layoutBinding.rowHeaderContainerLayout
}
