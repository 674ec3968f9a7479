/*
 * Draws a placeholder of grey bars with random widths inside a shimmer layout. Construction adds a
 * padded vertical LinearLayout as the child and waits for the first global layout, when height and
 * width are known. That one-shot listener then fills the container with as many bars as fit the
 * height. Each bar is between half and the whole of the view width.
 */
package com.drarato.compass.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarato.compass.R

class ShimmerView : ShimmerFrameLayout {
    private lateinit var shimmerContainer: LinearLayout
    private var barHeight = 0
    private var barMargin = 0

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0) {
        initShimmerLayout()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initShimmerLayout()
    }

    private fun computeHalfWidth(width: Int): Int {
        // This is integer division, so width 301 gives 150.
        return (width * 50) / 100
    }

    private fun initShimmerLayout(){
        barHeight = resources.getDimensionPixelSize(R.dimen.shimmer_bar_height)
        barMargin = resources.getDimensionPixelSize(R.dimen.shimmer_bar_margin)
        shimmerContainer = LinearLayout(context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shimmerContainer.layoutParams = layoutParams
        shimmerContainer.setBackgroundColor(resources.getColor(R.color.transparent, context.theme))
        shimmerContainer.orientation = LinearLayout.VERTICAL
        shimmerContainer.setPadding(barMargin, barMargin, barMargin, barMargin)
        addView(shimmerContainer)
        // The size is zero before layout, so bars are built in the first layout pass, and the
        // listener removes itself so it runs once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                addShimmerBars(height, width)
            }
        })
    }



    private fun randomBarWidth(width: Int): Int {
        val min: Int = computeHalfWidth(width)
        val max: Int = width
        // The range is inclusive, so width 300 gives a value from 150 to 300.
        return (min..max).random()
    }

    private fun addShimmerBars(height: Int, width: Int) {
        shimmerContainer.removeAllViews()
        if (height > barHeight + barMargin) {
            // The loop runs 0..count inclusive, so height 500 with bar height 40 and margin 10
            // gives count 10 and 11 bars.
            val count = height / (barHeight + barMargin)
            for (i in 0..count) {
                val bar = View(context)
                val barWidth = randomBarWidth(width)
                val params = FrameLayout.LayoutParams(barWidth, barHeight)
                // The first bar gets no top margin, because the container padding already
                // separates it from the top edge.
                if(i>0) {
                    params.topMargin = barMargin
                }
                bar.setBackgroundColor(context.getColor(R.color.shimmer_grey))
                shimmerContainer.addView(bar, params)
            }
        }
    }
}
