package com.drarato.compass.ui.custom.tableview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import com.drarato.compass.R
import com.evrencoskun.tableview.TableView

/**
 * The app's table: a TableView whose lists do not scroll on their own inside the screen's scroll
 * views, with dividers between the column headers and no selection colours.
 */
open class CustomTableView(context: Context, attrs: AttributeSet?) : TableView(context, attrs) {

    /**
     * Prepares style and layout once, before the adapter is set.
     */
    fun initialize() {
        setUpStyle()
        setUpLayout()
    }

    fun setUpStyle() {
        setIgnoreSelectionColors(true)
    }

    fun setUpLayout() {
        rowHeaderRecyclerView.isNestedScrollingEnabled = false
        cellRecyclerView.isNestedScrollingEnabled = false
        columnHeaderRecyclerView.isNestedScrollingEnabled = false
        columnHeaderRecyclerView.addItemDecoration(getCategoryCellHorizontalItemDecoration())
    }

    open fun getCategoryCellHorizontalItemDecoration(): DividerItemDecoration =
        DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)

    /**
     * Lays the table out again once its content has arrived.
     */
    fun setLoaded(loaded: Boolean) {
        if (loaded) remeasureColumnsWidth()
    }

    fun onEmptyColumnHeaders() {
        columnHeaderRecyclerView.visibility = View.GONE
    }

    fun onEmptyRowHeaders() {
        rowHeaderRecyclerView.visibility = View.GONE
    }

    /**
     * Shows in the corner what a tap on it does next.
     */
    open fun onToggled(state: Boolean) {
        findViewById<TextView>(R.id.corner_header_one_tv)?.setText(
            if (state) R.string.expand_all else R.string.collapse_all
        )
    }
}
