/*
 * Lays out prescription entries as a two-column table of key/value rows. createContainer builds a
 * horizontal LinearLayout, drops every entry that is not of the Rx type, adds two vertical
 * columns, and then fills them in list order, left column first. The entry list is a mutable copy
 * owned by this instance and is filtered in place. The column split is therefore computed from the
 * filtered count, and repeated calls work on the already-filtered list.
 */
package com.drarato.compass.ui.prescription.containers

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.CommonUtils
import com.drarato.compass.util.UiUtils

class TwoColumnContainer(dynamicContainerParameters: DynamicContainerParameters) {

    private val context = dynamicContainerParameters.context
    /**
     * toMutableList makes a new list, so removing entries here leaves the parameters' own list
     * untouched. The value is null when there is no child or it has no children.
     */
    private val children = dynamicContainerParameters.child?.children?.toMutableList()

    private fun addRows(twoColumnContainer: LinearLayout) {
        // Exactly two columns are added. Index 0 is the left column and index 1 the right, which
        // distributeChildren relies on when it calls getChildAt.
        for (i in 0 until 2) {
            val twoColumnTableRow = LinearLayout(context)
            // Each column gets MATCH_PARENT width with weight 1, so the two split the horizontal
            // space equally.
            val twoColumnTableRowParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                )


            // On tablets each column's outer edge gets the larger margin and its inner edge the
            // smaller one. The gap between the columns is therefore two small margins, while each
            // side has one large margin. On phones no margins are set.
            if (UiUtils.isTablet(context)) {
                val primaryMargin = context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
                val secondaryMargin = context.resources.getDimensionPixelSize(R.dimen.dimen_16dp)


                if (i == 0) {
                    twoColumnTableRowParams.setMargins(
                        primaryMargin,
                        0,
                        secondaryMargin,
                        0
                    )
                } else {
                    twoColumnTableRowParams.setMargins(
                        secondaryMargin,
                        0,
                        primaryMargin,
                        0
                    )
                }
            }

            twoColumnTableRow.layoutParams = twoColumnTableRowParams
            twoColumnTableRow.orientation = LinearLayout.VERTICAL
            twoColumnContainer.addView(twoColumnTableRow)
        }
    }


    private fun removeNonRxChildren() {
        children?.let {
            it.removeAll { child -> child.sectionControlTypeID != ElementType.Rx.value }
        }
    }

    private fun createRow(child: Child?): ConstraintLayout? {
        // Null or non-Rx entries produce no row, and distributeChildren then skips them with
        // continue.
        if (child == null || child.sectionControlTypeID != ElementType.Rx.value) return null
        val twoColumnRowLayout = View.inflate(
            context, R.layout.two_column_container, null
        ) as ConstraintLayout
        twoColumnRowLayout.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        )
        twoColumnRowLayout.contentDescription =
            "two_column_container-${CommonUtils.removeSpaces(child.sectionName)}"

        val keyTextView: TextView = twoColumnRowLayout.findViewById(R.id.key_tv)
        val valueTextView: TextView = twoColumnRowLayout.findViewById(R.id.value_tv)

        val key: String = DisplayValues.displayOrDash(child.sectionName)
        val value: String = DisplayValues.displayOrDash(child.value)

        keyTextView.text = key

        valueTextView.text = value

        return twoColumnRowLayout
    }

    private fun distributeChildren(twoColumnContainer: LinearLayout) {
        // The left column takes the first half of the rows, rounded up
        val columnLimit = if ((children?.size ?: return) % 2 == 0) {
            children.size / 2
        } else {
            children.size / 2 + 1
        }

        // The safe cast gives null if a column is missing, and the matching addView calls are then
        // skipped rather than failing.
        val leftColumn = twoColumnContainer.getChildAt(0) as? LinearLayout
        val rightColumn = twoColumnContainer.getChildAt(1) as? LinearLayout

        for (i in children.indices) {
            val row = createRow(children[i]) ?: continue

            // The side is chosen by list index, so a row that createRow skips still counts toward
            // the left column's share.
            if (i < columnLimit) {
                (leftColumn)?.addView(row)
            } else {
                rightColumn?.addView(row)
            }
        }
    }

    fun createContainer(): LinearLayout {
        val twoColumnTable = LinearLayout(context)
        twoColumnTable.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 2f
        )
        twoColumnTable.orientation = LinearLayout.HORIZONTAL
        twoColumnTable.id = R.id.two_column_container_ll

        // Filtering must run before distributeChildren because columnLimit is taken from the list
        // size. Without it, non-Rx entries would count toward the split even though they produce
        // no rows.
        removeNonRxChildren()

        addRows(twoColumnTable)
        distributeChildren(twoColumnTable)



        return twoColumnTable
    }

    companion object {

    }
}
