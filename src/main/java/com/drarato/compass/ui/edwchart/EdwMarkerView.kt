/*
 * Shows the tooltip for a selected bar in the chart. On each redraw it finds the highlighted
 * entry's index in its bar data set and reads the ChartData at that same index. It writes that
 * item's weight change and, when present, its edw value as coloured text. The offset places the
 * marker centred above the touched point.
 */
package com.drarato.compass.ui.edwchart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.network.response.edwchart.ChartData
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Custom [MarkerView] to display the chart tooltip when a value has been selected.
 */
class EdwMarkerView(
    context: Context,
    layoutResource: Int,
    private val chartDataList: List<ChartData>,
    private val combinedData: CombinedData,
) : MarkerView(
    context,
    layoutResource,
) {
    private val contentView: TextView = findViewById<View>(R.id.tvContent) as TextView

    /**
     * The weight change is drawn in the primary blue when edwInRange is set, and in red otherwise.
     */
    private fun rangeColor(chartData: ChartData): Int {
        return if (chartData.edwInRange) {
            context.getColor(R.color.mid_blue_primary)
        } else {
            Color.RED
        }
    }

    /**
     * Shifting left by half the width and up by the full height puts the marker's bottom centre on
     * the point; for example, a 200 by 80 view is drawn at (-100, -80) from it.
     */
    override fun getOffset(): MPPointF {
        return MPPointF(
            -(width / 2).toFloat(),
            -height.toFloat(),
        )
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("ResourceAsColor")
    override fun refreshContent(
        e: Entry,
        highlight: Highlight,
    ) {
        val builder = SpannableStringBuilder()

        // The cast throws if the highlighted set in combinedData is not a BarDataSet.
        val dataSet = combinedData.dataSets[highlight.dataSetIndex] as BarDataSet
        // This index is used directly in chartDataList, so the bar entries must match that list
        // one to one and in the same order.
        val entryIndex = dataSet.getEntryIndex(e)

        val weightChangeData = "${chartDataList[entryIndex].weightChange}"
        val spannableWeightData = SpannableString(weightChangeData)
        spannableWeightData.setSpan(
            ForegroundColorSpan(rangeColor(chartDataList[entryIndex])),
            0,
            weightChangeData.length,
            0,
        )
        builder.append(spannableWeightData)

        val edwData = chartDataList[entryIndex].edw
        // The second value is added only when edw is non-null, and it is printed through toFloat.
        edwData?.let {
            val edw = "${it.toFloat()}"
            val spannableEdwData = SpannableString(edw)
            spannableEdwData.setSpan(
                ForegroundColorSpan(context.getColor(R.color.bright_sky_blue_secondary)),
                0,
                edw.length,
                0,
            )

            // The line separator puts the edw value on its own line below the weight change.
            builder.append(
                System.getProperty("line.separator"),
            )
            builder.append(spannableEdwData)
        }
        contentView.setText(builder, TextView.BufferType.SPANNABLE)

        // MarkerView's own refresh runs after the text is set, so it works with the new content.
        super.refreshContent(e, highlight)
    }
}
