/*
 * Inflates a banner that shows either an order count label or sign and refuse buttons, and passes
 * button clicks to an optional OrderActionListener. The views are bound once in init. setData then
 * fills the texts, switches visibility and can hide the whole banner after five seconds.
 */
package com.drarato.compass.ui.custom

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drarato.compass.R

class SignOrRefuseOrderView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private lateinit var signOrdersBtn: Button
    private lateinit var refuseOrdersBtn: Button
    private lateinit var orderCountTv: TextView
    /**
     * This stays null until setListener is called, and clicks before that do nothing.
     */
    private var listener: OrderActionListener? = null

    init {
        bindViews()
    }

    private fun bindViews() {
        LayoutInflater.from(context).inflate(R.layout.sign_refuse_order_banner_layout, this)
        orderCountTv = findViewById(R.id.order_count_tv)
        refuseOrdersBtn = findViewById(R.id.refuse_orders_btn)
        signOrdersBtn = findViewById(R.id.sign_orders_btn)
        refuseOrdersBtn.setOnClickListener(this::onRefuseClick)
        signOrdersBtn.setOnClickListener(this::onSignClick)
    }

    private fun onRefuseClick(view: View) = listener?.onRefuseClicked()

    private fun onSignClick(view: View) = listener?.onSignClicked()

    fun setData(
        countTxt: String,
        shouldShowSignAndRefuseBtn: Boolean,
        size: Int,
        shouldAutoDismiss: Boolean
    ) {
        // Cancels a pending auto-hide from an earlier call, so a newer setData is not hidden by an
        // old timer.
        handler.removeCallbacksAndMessages(null)
        val orderCount: SpannableString = SpannableString(countTxt)
        // Bolds as many leading characters as size has digits, so size 12 with "12 orders" bolds
        // "12". countTxt is expected to begin with the number.
        if (size > 0) orderCount.setSpan(StyleSpan(Typeface.BOLD), 0, "$size".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        orderCountTv.text = orderCount
        refuseOrdersBtn.text = context.resources.getString(R.string.refuse_orders_btn_txt, size)
        signOrdersBtn.text = context.resources.getString(R.string.sign_orders_btn_txt, size)
        // The label and the two buttons are never shown together: the flag shows the buttons and
        // hides the label.
        orderCountTv.visibility = if (shouldShowSignAndRefuseBtn) GONE else VISIBLE
        refuseOrdersBtn.visibility = if (shouldShowSignAndRefuseBtn) VISIBLE else GONE
        signOrdersBtn.visibility = if (shouldShowSignAndRefuseBtn) VISIBLE else GONE
        if (shouldAutoDismiss) {
            val milliSeconds: Long = 5000
            handler.postDelayed({ visibility = GONE }, milliSeconds)
        }
    }

    fun setListener(listener: OrderActionListener) {
        this.listener = listener
    }

    interface OrderActionListener {
        fun onSignClicked()
        fun onRefuseClicked()
    }
}
