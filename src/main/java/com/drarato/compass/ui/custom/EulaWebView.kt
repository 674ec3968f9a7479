/*
 * Tells a listener each time a WebView moves into or out of the area near the end of its content,
 * and the reachedBottom flag makes sure only those changes are reported.
 */
package com.drarato.compass.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EulaWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private lateinit var onScrollToBottomListener: OnScrollToBottomListener
    private var reachedBottom = false

    fun setOnScrollToBottomListener(onScrollToBottomListener: OnScrollToBottomListener) {
        this.onScrollToBottomListener = onScrollToBottomListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        val bottomLimit = 200
        // Scrolling within 200px of the end counts as the bottom: with range 2000 and extent 800,
        // offset 1000 reaches it, as 1000+800+200 = 2000. The lateinit listener must be set before
        // any scroll.
        if (computeVerticalScrollRange() <= computeVerticalScrollOffset() + computeVerticalScrollExtent() + bottomLimit) {
            if (!reachedBottom) {
                reachedBottom = true
                onScrollToBottomListener.onScrollToBottomChanged(true)
            }
        } else {
            if (reachedBottom) {
                reachedBottom = false
                onScrollToBottomListener.onScrollToBottomChanged(false)
            }
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }

    interface OnScrollToBottomListener {
        fun onScrollToBottomChanged(reachedBottom: Boolean)
    }
}
