/*
 * Abstract RecyclerView holder for one pager page holding a header, a CategoryTableView and a
 * no-records layout. The constructor calls the subclass's initViews, attaches any adapter it set,
 * then applies shared sizing and elevation through configureTable. bindItem then fills the page
 * from a ViewPagerItem only while the item is marked dirty. saveScrollPosition and
 * restoreScrollPosition share one stored column index, so a save must come before the restore it
 * should feed.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarato.compass.R
import com.drarato.compass.binding.HhdTreatmentsPageBinding
import com.drarato.compass.ui.custom.tableview.CategoryTableView
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.CompassTableAdapter

abstract class TableItemViewHolder : RecyclerView.ViewHolder {

    val fragmentParentView: ViewGroup
    private val commentClickListener: BaseTableAdapter.OnTextSelectedListener
    /**
     * Stays null unless a subclass sets it. Only an adapter set during initViews gets attached to
     * the table; one set later is used by bindItem but never attached here.
     */
    private var tableAdapter: CompassTableAdapter? = null

    /**
     * Column index kept between saveScrollPosition and restoreScrollPosition; restoring before any
     * save scrolls to column 0.
     */
    private var scrollPosition: Int = 0

    constructor(
        itemView: HhdTreatmentsPageBinding,
        fragmentParentView: ViewGroup,
        commentClickListener: BaseTableAdapter.OnTextSelectedListener
    ) : super(itemView.root) {
        this.fragmentParentView = fragmentParentView
        this.commentClickListener = commentClickListener
        // Runs inside the base constructor, before any subclass property initializers, so subclass
        // fields are still unset here. Setting the adapter in initViews is what lets the attach
        // step below see it.
        initViews()

        tableAdapter?.let {
            itemView.table.adapter = null
            itemView.table.adapter = it
        }

        configureTable(itemView.table)
    }

    fun getTableAdapter(): CompassTableAdapter? {
        return tableAdapter
    }

    fun setTableAdapter(tableAdapter: CompassTableAdapter?) {
        this.tableAdapter = tableAdapter
    }

    fun getCommentClickListener(): BaseTableAdapter.OnTextSelectedListener {
        return commentClickListener
    }

    abstract fun initViews()

    /**
     * Once the parent has been laid out, lets the table wrap its content when it is shorter
     * than the parent and match the parent otherwise.
     */
    private fun adjustTableHeight(customTableView: CustomTableView) {
        customTableView.forceLayout()
        val layoutParams =
            customTableView.layoutParams
        val viewTreeObserver: ViewTreeObserver = fragmentParentView.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val observer: ViewTreeObserver = fragmentParentView.viewTreeObserver
                    // Removing the listener on the first callback makes the adjustment one-shot.
                    // Assigning layoutParams below requests another layout, so a listener left in
                    // place would fire again on every pass.
                    observer.removeOnGlobalLayoutListener(this)
                    // For example, a 400 px table in a 1200 px parent wraps its content, while a
                    // 1500 px table is capped to the parent's height.
                    if (customTableView.height < fragmentParentView.height) {
                        if (layoutParams != null) layoutParams.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        if (layoutParams != null) layoutParams.height =
                            ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    customTableView.layoutParams = layoutParams
                }
            })
    }

    fun getHeaderColumnWidth(): Int {
        val resources: Resources? = itemView?.resources
        // Falls back to 110 pixels when no resources are available.
        return if (resources == null) 110 else resources.getDimensionPixelSize(R.dimen.pd_treatment_table_header_column_width)
    }

    fun restoreScrollPosition() {
        val table = itemView.findViewById<CategoryTableView>(R.id.table)
        table.scrollHandler.scrollToColumnPosition(scrollPosition)
    }

    fun saveScrollPosition() {
        val table = itemView.findViewById<CategoryTableView>(R.id.table)
        scrollPosition = table.scrollHandler.getColumnPosition()
    }

    /**
     * This method sets common configuration to the [customTableView]
     */
    fun configureTable(customTableView: CustomTableView) {
        // Column widths are recomputed before the row header width is fixed at the end of this
        // method.
        customTableView.remeasureColumnsWidth()
        val tableResources = customTableView.context.resources
        if (tableResources != null) {
            ViewCompat.setElevation(
                customTableView,
                tableResources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }
        val rowHeaderResources = customTableView.context.resources
        if (rowHeaderResources != null) {
            val rowHeaderElevation = rowHeaderResources.getDimension(R.dimen.margin_micro)
            ViewCompat.setElevation(
                customTableView.rowHeaderRecyclerView,
                rowHeaderElevation
            )
        }

        customTableView.setRowHeaderWidth(
            getHeaderColumnWidth()
        )
    }

    fun bindItem(viewPagerItem: ViewPagerItem) {
        val header = itemView.findViewById<TextView>(R.id.header)
        val table = itemView.findViewById<CategoryTableView>(R.id.table)
        val no_records_layout = itemView.findViewById<LinearLayout>(R.id.no_records_layout)

        // A clean item is skipped entirely. Clearing the flag makes later binds of the same
        // unchanged item cheap no-ops.
        if (!viewPagerItem.dirty)
            return
        viewPagerItem.dirty = false
        header.visibility = View.GONE

        // A titled item hides the table up front. It becomes visible again only if cells are
        // loaded below, so a title with no cells shows just the header.
        if(null != viewPagerItem.title) {
            table.visibility = View.GONE
            header.text = viewPagerItem.title
            header.visibility = View.VISIBLE
        }
        // In the no-records case the table's visibility is left as set above, and neither the
        // adapter nor the table height is touched.
        if(viewPagerItem.showNoRecordsFound){
            no_records_layout.visibility = View.VISIBLE
        } else {
            no_records_layout.visibility = View.GONE
            tableAdapter?.let {
                // An empty cellValues list leaves the table's data and visibility unchanged.
                if(null != it && viewPagerItem.cellValues.isNotEmpty()) {
                    table.visibility = View.VISIBLE
                    it.setAllItems(viewPagerItem.columnHeaderList, viewPagerItem.rowHeaderList, viewPagerItem.cellValues)
                }
            }
            // Runs even when no adapter is set or no cells were loaded.
            adjustTableHeight(table)
            // The flag is reset after use, so fixed width is applied once per request.
            if(viewPagerItem.shouldHideUnitsColumn) {
                table.setHasFixedWidth(true)
                viewPagerItem.shouldHideUnitsColumn = false
            }
        }
    }
}
