/*
 * Styles a row-header text view as a menu entry: gravity centered and pushed to the end, the menu
 * icon at the start edge, and normal padding between the icon and the text.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter

class MenuFormatter(val menuCallback: BaseTableAdapter.OnRowHeaderClickListener?) {
    /**
     * Takes the context per call to resolve the drawable and the padding, so the formatter itself
     * holds only the callback.
     */
    fun applyMenuStyle(rowHeaderTv: TextView, context: Context) {
        rowHeaderTv.gravity = Gravity.CENTER or Gravity.END
        rowHeaderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(context, R.drawable.ic_menu), null, null, null
        )
        rowHeaderTv.compoundDrawablePadding =
            context.resources.getDimensionPixelOffset(R.dimen.padding_normal)
    }
}
