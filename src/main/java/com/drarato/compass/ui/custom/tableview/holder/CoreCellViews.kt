/*
 * Groups the views of one cell layout so CellViewHolder takes them as a single value. rootView
 * becomes the holder's itemView.
 */
package com.drarato.compass.ui.custom.tableview.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

data class CoreCellViews(
    val cellText: TextView,
    val commentIcon: ImageView,
    val cellsContainer: LinearLayout,
    val cellContainer: LinearLayout,
    val showMoreText: TextView,
    val rootView: View
)
