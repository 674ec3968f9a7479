/*
 * Stacks a label above a CommentView in a vertical layout. Nothing is shown until
 * setLabelAndComment is called; that call styles both views, sets their margins and adds them to
 * the row.
 */
package com.drarato.compass.notes.cards.commentrow

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import com.drarato.compass.R
import com.drarato.compass.notes.cards.common.commentview.Comment
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.notes.cards.fields.label.LabelView

class CommentRow(context: Context) : LinearLayout(context) {
    val labelView = LabelView(context)
    val commentView = CommentView(context)

    init {
        orientation = VERTICAL
    }

    /**
     * Call this only once per row. It adds the same two view instances every time, and Android
     * rejects adding a view that already has a parent. The label has no bottom margin and the
     * comment's top margin is margin_tiny, so that is the only gap between the two. Both views use
     * margin_micro at the sides and at the outer top and bottom.
     */
    fun setLabelAndComment(
        label: String,
        comment: Comment?
    ) {
        val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val verticalMargin = context.resources.getDimensionPixelSize(R.dimen.margin_tiny)

        labelView.setLabel(label)
        labelView.gravity = Gravity.CENTER_VERTICAL
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.context.resources.getDimension(R.dimen.body_text))
        val labelLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        labelLayoutParams.setMargins(
            horizontalMargin,
            horizontalMargin,
            horizontalMargin,
            0
        )
        labelView.layoutParams = labelLayoutParams

        commentView.setComment(comment)
        val commentLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        commentLayoutParams.setMargins(
            horizontalMargin,
            verticalMargin,
            horizontalMargin,
            horizontalMargin
        )
        commentView.layoutParams = commentLayoutParams

        addView(labelView)
        addView(commentView)
    }
}
