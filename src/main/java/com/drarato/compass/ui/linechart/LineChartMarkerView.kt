/*
 * Builds a chart marker for the highlighted entry, showing one line for each data set that has a
 * point at that entry's x value. Each line holds the y value of the first matching point, tinted
 * with that set's first circle color. refreshContent writes the styled text into the tvContent
 * view and then hands off to the MarkerView base. getOffset places the marker centred above the
 * touched point.
 */
package com.drarato.compass.ui.linechart

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.drarato.compass.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.MPPointF

class LineChartMarkerView(
    context: Context, layoutResource: Int,
    private val dataSets: ArrayList<ILineDataSet>
) : MarkerView(context, layoutResource)  {
    private val contentView : TextView

    init {
        contentView = findViewById<View>(R.id.tvContent) as TextView
    }
    override fun getOffset(): MPPointF {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point; e.g. a 100x40 view gets the offset (-50, -40).
        return MPPointF( -(width/2).toFloat(), -height.toFloat())
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val sb = SpannableStringBuilder()
        dataSets.forEachIndexed { _, iLineDataSet ->
            if (iLineDataSet.getEntriesForXValue(e.x).isNotEmpty()) {
                // The separator goes only between lines, so the first matching set gets none and
                // the text never starts with a blank line.
                if (sb.isNotEmpty()) {
                    sb.append(System.getProperty("line.separator"))
                }

                // Only the first entry at this x is shown, even when a set holds several points
                // there.
                val latestText = iLineDataSet.getEntriesForXValue(e.x)[0].y.toString()
                val spannable = SpannableString(latestText)
                spannable.setSpan(
                    ForegroundColorSpan(iLineDataSet.getCircleColor(0)),
                    0,
                    latestText.length,
                    0
                );
                sb.append(spannable)
            }
        }

        contentView.setText(sb, TextView.BufferType.SPANNABLE)
        // The base call comes after setText so the marker is laid out with the new text already in
        // place.
        super.refreshContent(e, highlight)
    }
}
