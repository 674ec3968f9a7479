/*
 * Header holder for a category cell: it sets the title text and resizes the root layout to a given
 * pixel width.
 */
package com.drarato.compass.ui.custom.tableview.holder

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.drarato.compass.binding.TableViewCategoryCellBinding

open class HeaderViewHolder(val binding: TableViewCategoryCellBinding) : AbstractViewHolder(binding.root) {

    fun setTitle(title: String) {
        binding.categoryName.text = title
    }

    fun setWidth(columnWidth: Int) {
        val layoutParams = binding.rootLayout.layoutParams
        layoutParams.width = columnWidth
        // Setting layoutParams again triggers a layout request; without it, the width change may
        // not be applied.
        binding.rootLayout.layoutParams = layoutParams
        binding.rootLayout.forceLayout()
    }
}
