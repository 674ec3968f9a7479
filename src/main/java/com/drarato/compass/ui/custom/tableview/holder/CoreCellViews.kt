package com.drarato.compass.ui.custom.tableview.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * rootView becomes the holder's item view; the others must lie inside it.
 */
data class CoreCellViews(
    val cellTv: TextView,
    val commentIv: ImageView,
    val cellsContainerLayout: LinearLayout,
    val cellContainerLayout: LinearLayout,
    val showMoreTv: TextView,
    val rootView: View
)
