/*
 * Supplies the horizontal divider drawn between category cells, using the
 * category_cell_line_divider drawable. All other table behaviour is inherited from
 * CustomTableView; this class only overrides how that divider decoration is built.
 */
package com.drarato.compass.ui.custom.tableview

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.decorations.BooleanListener

open class CategoryTableView : CustomTableView,BooleanListener {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getCategoryCellHorizontalItemDecoration(): DividerItemDecoration {
        // Horizontal divider between category cells
        val horizontalItemDecoration = DividerItemDecoration(
            context, DividerItemDecoration.HORIZONTAL
        )
        val horizontalDivider = ContextCompat.getDrawable(context, R.drawable.category_cell_line_divider)
        // If the drawable cannot be resolved, the decoration keeps DividerItemDecoration's default
        // divider, which comes from the theme's list divider.
        if (horizontalDivider != null) {
            horizontalItemDecoration.setDrawable(horizontalDivider)
        }
        return horizontalItemDecoration
    }
}
