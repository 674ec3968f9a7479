/*
 * Sets up one page of the HHD treatments pager to draw a table with a VitalsTableFormatter. On
 * initViews, the holder builds a size spec from getHeaderColumnWidth and wraps the comment click
 * listener in one CommentResolver. It assembles the formatters from these and passes them to
 * setTableAdapter.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.view.ViewGroup
import com.drarato.compass.binding.HhdTreatmentsPageBinding
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.CommentResolver
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.util.resources.ResourceProviderFactory

class DataViewHolder(
    itemView: HhdTreatmentsPageBinding,
    fragmentParentView: ViewGroup,
    commentClickListener: BaseTableAdapter.OnTextSelectedListener
) :
    TableItemViewHolder(itemView, fragmentParentView, commentClickListener) {
    override fun initViews() {

        // The row header width is read once, when initViews runs, so later width changes do not
        // reach this spec.
        val tableSizeSpec = TableSizeSpec(
            1,
            1,
            rowHeaderWidth = getHeaderColumnWidth()
        )

        val commentResolver = CommentResolver(getCommentClickListener())

        // Unlike the treatments holder, this holder builds a VitalsTableFormatter. It also passes
        // an explicit null as the expandable formatter's fifth argument.
        val tableFormatter = VitalsTableFormatter(
            context = itemView.context,
            formatters = Formatters(
                tableSizeSpec = tableSizeSpec,
                commentFormatter = commentResolver,
                labsExpandableCellFormatter = LabsExpandableCellFormatter(
                    itemView.context,
                    ResourceProviderFactory(itemView.context),
                    tableSizeSpec,
                    commentResolver,
                    null
                )
            )
        )
        setTableAdapter(tableFormatter)
    }
}
