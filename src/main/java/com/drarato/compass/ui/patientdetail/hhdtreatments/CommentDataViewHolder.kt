/*
 * Configures one page of the HHD treatments pager to draw its table with a
 * TreatmentsTableFormatter. When the base TableItemViewHolder calls initViews, the holder builds a
 * size spec whose row header width comes from getHeaderColumnWidth. It then wraps the comment
 * click listener in a CommentResolver, builds the formatters around both, and hands the result to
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

class CommentDataViewHolder(
    itemView: HhdTreatmentsPageBinding,
    fragmentParentView: ViewGroup,
    commentClickListener: BaseTableAdapter.OnTextSelectedListener
) :
    TableItemViewHolder(itemView, fragmentParentView, commentClickListener) {
    override fun initViews() {

        val tableSizeSpec = TableSizeSpec(
            1,
            1,
            rowHeaderWidth = getHeaderColumnWidth()
        )

        // The same resolver goes to Formatters and to the expandable cell formatter, so both are
        // built around one comment click listener.
        val commentResolver = CommentResolver(getCommentClickListener())

        val tableFormatter = TreatmentsTableFormatter(
            context = itemView.context,
            formatters = Formatters(
                tableSizeSpec = tableSizeSpec,
                commentFormatter = commentResolver,
                labsExpandableCellFormatter = LabsExpandableCellFormatter(
                    itemView.context,
                    ResourceProviderFactory(itemView.context),
                    tableSizeSpec,
                    commentResolver
                )
            )
        )
        // The adapter is installed only after every formatter exists. Both formatters share one
        // tableSizeSpec object, so they see the same header width.
        setTableAdapter(tableFormatter)
    }
}
