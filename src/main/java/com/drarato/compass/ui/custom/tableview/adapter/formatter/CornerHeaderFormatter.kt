/*
 * Builds the corner cell of the table view as either a plain two-text corner or an expand/collapse
 * toggle. createView inflates one of two layouts using the context held by the resource provider.
 * With an expand layout and a listener, it wires a click handler that flips the label between the
 * expand-all and collapse-all strings and calls the listener. Otherwise it fills both text views
 * from the constructor strings. An empty value string lets the header text take the full width.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.tableview.decorations.CellEventListener
import com.drarato.compass.util.resources.ResourceProviderFactory

class CornerHeaderFormatter(
    private var cornerHeaderData: String = "", private var cornerHeaderValue: String = "",
    val expandCollapseListener: CellEventListener? = null,

    val resourcesProvider: ResourceProviderFactory,
) {
    /**
     * The toggle state lives only in the header text. Text equal to expand_all calls onCellClick
     * and switches to collapse_all. Any other text calls onCellLongClick and switches back to
     * expand_all, including when the string provider yields null and the comparison fails.
     */
    private fun attachClickListener(view: View) {
        view.setOnClickListener {
            val cornerHeaderTextView: TextView = it.findViewById(R.id.corner_header_one_tv)
            val expandAllText = resourcesProvider.getStringProvider()?.getString(R.string.expand_all)
            if (cornerHeaderTextView.text.toString() == expandAllText) {
                expandCollapseListener?.onCellClick()
                cornerHeaderTextView.setText(R.string.collapse_all)
            } else {
                expandCollapseListener?.onCellLongClick()
                cornerHeaderTextView.setText(R.string.expand_all)
            }
        }
    }

    fun createView(hasExpand: Boolean = false): View {
        val context = resourcesProvider.contextRef.get()
        val cornerView =
            LayoutInflater.from(context).inflate(
                if (hasExpand) {
                    R.layout.table_view_expand_collapse_corner_layout
                } else {
                    R.layout.table_view_corner_layout
                }, null
            )

        val cornerHeaderTextView: TextView = cornerView.findViewById(R.id.corner_header_one_tv)
        // The click toggle is attached only when both conditions hold. In every other case the
        // data and value strings are written into the two text views instead.
        if (hasExpand && expandCollapseListener != null) {
            attachClickListener(cornerView)
        } else {
            val cornerValue: TextView = cornerView.findViewById(R.id.corner_header_two_tv)
            cornerHeaderTextView.setText(cornerHeaderData)
            cornerValue.setText(cornerHeaderValue)
        }
        // Only a corner without a value gives the header text the room of both.
        val shouldBeBigger = cornerHeaderValue.isEmpty()
        // The check uses cornerHeaderValue in both layouts. For example, a value of "" makes the
        // header text match its parent with weight 1, aligned to the start and centered
        // vertically.
        if (shouldBeBigger) {
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            param.weight = 1f
            cornerHeaderTextView.layoutParams = param
            cornerHeaderTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        return cornerView
    }
}
