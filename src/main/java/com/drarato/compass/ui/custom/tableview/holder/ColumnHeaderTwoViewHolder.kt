/*
 * Column header holder that also exposes the second title, which the base init sets to GONE.
 */
package com.drarato.compass.ui.custom.tableview.holder

import android.widget.TextView
import com.drarato.compass.binding.TableViewColumnHeaderBinding

class ColumnHeaderTwoViewHolder(
    private val binding: TableViewColumnHeaderBinding
) : ColumnHeaderCellViewHolder(binding) {
    val columnHeaderTwo: TextView = binding.columnHeaderTwoText
}
