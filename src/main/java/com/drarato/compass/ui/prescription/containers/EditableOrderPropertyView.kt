/*
 * Shows one order property as a title, value and units beside a revise icon, inside this
 * horizontal layout. The icon's tint and its click behaviour follow the same rule: the property
 * must be editable and have no errors. Only then does a tap go to the ReviseListener. Otherwise
 * the tap shows a balloon under the icon, holding either the joined error list or a not-editable
 * message. The balloon and its text are kept, so a configuration change can dismiss it and build
 * it again.
 */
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
import com.skydoves.balloon.ArrowOrientationRules
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

class EditableOrderPropertyView(context: Context, private val orderProperty: EditablePropertyItem, private val revisable: Boolean, private val listener: ReviseListener) : LinearLayout(context) {

    /**
     * Holds the balloon while it is shown and is set back to null when it is dismissed, so
     * onConfigurationChanged rebuilds only a balloon that is still open.
     */
    private var balloon: Balloon? = null
    private var binding: EditableOrderPropertyContainerBinding? = null
    /**
     * Text of the last balloon, kept so the balloon can be rebuilt with the same text after a
     * configuration change.
     */
    private var errorMessage: String = ""

    /**
     * setupView must run first, because bindText reads the binding through requireBinding, which
     * throws until setupView assigns it.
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
        // A null isEditable applies no tint, so the icon keeps its layout colour. Otherwise the
        // tint is mid_blue_primary only when the property is editable and has no errors, which is
        // the same test onReviseClicked uses.
        orderProperty.isEditable?.let {
            val colorFilter = if (it && orderProperty.errors.isNullOrEmpty()) {
                PorterDuffColorFilter(context.getColor(R.color.mid_blue_primary), PorterDuff.Mode.SRC_ATOP)
            } else {
                PorterDuffColorFilter(context.getColor(R.color.gunmetal_12), PorterDuff.Mode.SRC_ATOP)
            }
            requireBinding().reviseIv.colorFilter = colorFilter
        }
        // The binding is inflated without a parent, so its root is attached here by hand, using
        // the params set above.
        this.addView(requireBinding().root)
        setupReviseClick()
    }

    private fun setupReviseClick() {
        requireBinding().reviseIv.setOnClickListener {
            onReviseClicked(it)
        }
    }

    private fun onReviseClicked(view: View?) {
        // A null isEditable makes the tap do nothing.
        orderProperty.isEditable?.also { editable ->
            errorMessage = if (editable) orderProperty.errors?.joinToString("\n") ?: "" else ContextStringProvider(context).getString(R.string.order_type_not_editable_message)
            if (editable && orderProperty.errors.isNullOrEmpty()) {
                listener.onReviseRequested(orderProperty, revisable)
                return
            }
            showErrorBalloon(errorMessage)
        }

    }

    /**
     * Throws a NullPointerException if called before setupView has assigned the binding.
     */
    private fun requireBinding(): EditableOrderPropertyContainerBinding = binding!!

    /**
     * Builds a new balloon on each call and anchors it below the revise icon. The reference is
     * kept until the balloon is dismissed.
     */
    fun showErrorBalloon(errorMessage: String) {
        balloon = Balloon.Builder(context).apply {
            // Only a tablet held in portrait uses a width of 0.54 of the screen.
            if (UiUtils.isTablet(context) && UiUtils.isPortrait(context)) {
                setWidthRatio(0.54f)
            } else {
                setWidth(Int.MIN_VALUE)
            }
            setArrowSize(25)
            setPaddingLeftResource(R.dimen.padding_nano)
            setPaddingRightResource(R.dimen.padding_nano)
            setPaddingTopResource(R.dimen.padding_micro)
            setPaddingBottomResource(R.dimen.padding_micro)
            setBackgroundColorResource(R.color.white)
            setTextColor(ContextCompat.getColor(context, R.color.steel))
            setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
            setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
            setTextSizeResource(R.dimen.body_text)
            setTextTypeface(Typeface.NORMAL)
            setArrowPosition(0.5f)
            setCornerRadius(4F)
            setArrowColorResource(R.color.transparent)
            setArrowDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_top))
            setElevationResource(R.dimen.default_elevation)
            setText(errorMessage)
            setBalloonAnimation(BalloonAnimation.OVERSHOOT)
            build()
        }.build()
        // Clearing the reference on dismiss stops a later configuration change from showing a
        // balloon the user has closed.
        balloon?.setOnBalloonDismissListener {
            balloon = null
        }
        // A y offset of -10 moves the balloon up, closer to the icon.
        balloon?.showAlignBottom(requireBinding().reviseIv, 0, -10)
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
     * Dismissing the balloon runs the dismiss listener, which nulls the field. showErrorBalloon
     * then assigns a new one, so its width rule is checked again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        balloon?.apply {
            balloon?.dismiss()
            showErrorBalloon(errorMessage)
        }
    }
}
