package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.binding.EditableOrderPropertyContainerBinding
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.b_2
import com.skydoves.balloon.c_2
import com.skydoves.balloon.e_2

class EditableOrderPropertyView(context: Context, private val orderProperty: EditablePropertyItem, private val revisable: Boolean, private val listener: ReviseListener) : LinearLayout(context) {

    private var balloon: Balloon? = null
    private var binding: EditableOrderPropertyContainerBinding? = null
    private var errorMessage: String = ""

    /**
     * setupView must run first: it creates the binding that bindText reads.
     */
    init {
        setupView()
        bindText()
    }

    private fun setupView() {
        binding = EditableOrderPropertyContainerBinding.inflate(LayoutInflater.from(context))
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        requireBinding().rootLayout.layoutParams = params
        orderProperty.editable?.let {
            // Only an editable property without errors gets the primary blue tint. Any other
            // non-null editable value gets gunmetal. A null editable sets no filter at all.
            val colorFilter = if (it && orderProperty.errors.isNullOrEmpty()) {
                PorterDuffColorFilter(context.getColor(R.color.mid_blue_primary), PorterDuff.Mode.SRC_ATOP)
            } else {
                PorterDuffColorFilter(context.getColor(R.color.gunmetal_12), PorterDuff.Mode.SRC_ATOP)
            }
            requireBinding().orderPropertyReviseIv.colorFilter = colorFilter
        }
        this.addView(requireBinding().root)
        setupReviseClick()
    }

    private fun setupReviseClick() {
        requireBinding().orderPropertyReviseIv.setOnClickListener {
            onReviseClicked(it)
        }
    }

    private fun onReviseClicked(it: View?) {
        // A null editable makes the click do nothing.
        orderProperty.editable?.also { editable ->
            errorMessage = if (editable) orderProperty.errors?.joinToString("\n") ?: "" else ContextStringProvider(context).getString(R.string.order_type_not_editable_message)
            // The listener is called only when there is no error message to show. Otherwise
            // errorMessage is kept so onConfigurationChanged can show it again.
            if (editable && orderProperty.errors.isNullOrEmpty()) {
                listener.onReviseRequested(orderProperty, revisable)
                return
            }
            showErrorBalloon(errorMessage)
        }

    }

    /**
     * Throws NullPointerException if used before setupView assigns the binding. init guarantees
     * that order.
     */
    private fun requireBinding(): EditableOrderPropertyContainerBinding = binding!!

    fun showErrorBalloon(errorMessage: String) {
        balloon = Balloon.a(context).apply {
            // Only tablets in portrait take the 0.54f option. Every other screen takes
            // Int.MIN_VALUE instead. The check is repeated on each call, so the branch follows the
            // current orientation.
            if (UiUtils.isTablet(context) && UiUtils.isPortrait(context)) {
                x(0.54f)
            } else {
                w(Int.MIN_VALUE)
            }
            h(25)
            p(R.dimen.padding_nano)
            q(R.dimen.padding_nano)
            r(R.dimen.padding_micro)
            o(R.dimen.padding_micro)
            i(R.color.white)
            t(ContextCompat.getColor(context, R.color.steel))
            e(b_2.ALIGN_FIXED)
            g(c_2.ALIGN_ANCHOR)
            d(com.skydoves.balloon.a.TOP)
            v(R.dimen.body_text)
            u(Typeface.NORMAL)
            f(0.5f)
            k(4F)
            b(R.color.transparent)
            c(ContextCompat.getDrawable(context, R.drawable.ic_arrow_top))
            l(R.dimen.default_elevation)
            s(errorMessage)
            j(e_2.OVERSHOOT)
            a()
        }.a()
        balloon?.b0 {
            balloon = null
        }
        // Anchored to the revise icon with offsets 0 and -10.
        balloon?.f0(requireBinding().orderPropertyReviseIv, 0, -10)
    }

    private fun bindText() {
        requireBinding().titleTv.text = orderProperty.name
        requireBinding().valueTv.text = orderProperty.value
        requireBinding().unitsTv.text = orderProperty.units
    }

    interface ReviseListener {
        fun onReviseRequested(item: EditablePropertyItem, revisable: Boolean)
    }

    /**
     * Rebuilds the balloon only while a reference is held, using the stored message. This lets the
     * orientation-dependent branch in showErrorBalloon be chosen again.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        balloon?.apply {
            balloon?.z()
            showErrorBalloon(errorMessage)
        }
    }
}
