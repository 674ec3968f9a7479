/*
 * Builds the access details container from the child elements held in DynamicContainerParameters.
 * inflateLayout first checks whether any child has something to show. If one does, bindChildren
 * walks the children in order and routes each one by element type into the icon, the bold title or
 * the body list, or appends nested note and grid views. If none does, the body gets a single "no
 * access data" text. build then wraps the result in a margined CardView when the parent control
 * type is NoteContainer.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.UiUtils

class AccessDetailsView (private val containerParameters: DynamicContainerParameters) {

    private fun createTextView(context: Context): TextView {
        val textView = TextView(context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return textView
    }

    private fun createSpacer(context: Context): View {
        val spacer = View(context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.dimen_20dp))
        spacer.layoutParams = params
        return spacer
    }

    private fun createDivider(context: Context): View {
        val divider = View(context)
        // Height comes from divider_width and the start is indented by padding_normal; the params
        // are LinearLayout ones because the divider is added to the container LinearLayout.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.divider_width).toInt())
        params.marginStart = divider.context.resources.getDimension(R.dimen.padding_normal).toInt()
        divider.layoutParams = params
        divider.setBackgroundColor(context.getColor(R.color.divider_grey))
        return divider
    }

    /**
     * Returns true for a null or empty child list, and also when every child is a
     * SummaryDetailsLink or has an empty value. For example, children [link "x", text ""] give
     * true, and a single text child "5" gives false.
     */
    private fun allChildrenEmpty(): Boolean {
        if (AndroidUtils.isNullOrEmpty(containerParameters.child?.children)) {
            return true
        }
        containerParameters.child?.children!!.forEach { child ->
            if (child.sectionControlTypeID != ElementType.SummaryDetailsLink.value && !TextUtils.isEmpty(child.value)) {
                return false
            }
        }
        return true
    }

    /**
     * Out-of-range values are shown in salmon and in-range ones in light sapphire blue.
     */
    private fun bindValue(textView: TextView, child: Child){
        if (child.value != null) {
            textView.setTextColor(
                if (!child.isInRange())
                    ContextCompat.getColor(textView.context, R.color.salmon)
                else
                    ContextCompat.getColor(textView.context, R.color.light_sapphire_blue))

            textView.text = DisplayValues.displayOrDash(child.value)
        } else {
            // Here value is null, so the let yields null, the text is cleared and the color is
            // left unchanged.
            textView.text = child.value?.let { DisplayValues.displayOrDash(it) }
        }
    }

    private fun bindChildren(itemIv: ImageView, titleTv: TextView, bodyLl: LinearLayout,
                             item: LinearLayout, children: List<Child>) {
        for (child in children) {
            when (ElementType.fromValue(child.sectionControlTypeID)) {
                ElementType.VascularAccess -> {
                    // The drawable name is built as "ic_access_" plus the value. getIdentifier
                    // returns 0 when no drawable by that name exists.
                    val imageIdentifier = containerParameters.context.
                    resources.getIdentifier("ic_access_" + child.value, "drawable", containerParameters.context.packageName)
                    itemIv.setImageResource(imageIdentifier)
                }
                ElementType.BoldText -> {
                    // A later BoldText child overwrites an earlier title.
                    titleTv.text = child.value?.let {
                        DisplayValues.displayOrDash(it)
                    }
                }
                // Each Text child appends its own TextView, so body lines appear in the same order
                // as the children.
                ElementType.Text -> {
                    val context = bodyLl.context
                    val textView = createTextView(context)
                    bindValue(textView, child)
                    bodyLl.addView(textView)
                }
                ElementType.SpacerLine -> {
                    val context = bodyLl.context
                    val spacer = createSpacer(context)
                    bodyLl.addView(spacer)
                }
                ElementType.NoteContainer -> {
                    item.addView(createDivider(item.context))
                    // The data-class copy keeps the context and child but sets AccessDetails as
                    // the parent control type for the nested section.
                    val noteParameters = containerParameters.copy(parentControlType = ElementType.AccessDetails)
                    val prescriptionInfoView = PrescriptionSectionView(noteParameters)
                    item.addView(prescriptionInfoView.buildView())
                }
                ElementType.GridContainer -> {
                    // The builder gets this container's own parameters, not the grid child itself.
                    val layout = SectionLayoutBuilder(containerParameters).build()
                    item.addView(layout)
                }
                else -> {}
            }
        }
    }

    private fun inflateLayout(): LinearLayout {
        val view = View.inflate(containerParameters.context, R.layout.access_details_container, null) as LinearLayout
        val itemIv = view.findViewById<ImageView>(R.id.prescription_item_iv)
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val bodyLl = view.findViewById<LinearLayout>(R.id.access_desc_layout)
        // An empty list yields the fallback text; the layout's image and title are left as
        // inflated.
        if (!allChildrenEmpty()) {
            containerParameters.child?.children?.let {
                bindChildren(itemIv, titleTv, bodyLl, view, it)
            }
        } else {
            val context = bodyLl.context
            val textView = createTextView(context)
            textView.setText(R.string.no_access_data)
            bodyLl.addView(textView)
        }
        return view
    }

    fun build(): View {
        val accessDetailsView = inflateLayout()
        // Only a NoteContainer parent gets the card wrapper. It has equal margins on the start,
        // top and end and none at the bottom.
        return if(containerParameters.parentControlType == ElementType.NoteContainer) {
            val cardView = CardView(containerParameters.context)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margins = containerParameters.context.resources.getDimension(R.dimen.margin_micro).toInt()
            params.setMargins(margins, margins, margins, 0)
            cardView.layoutParams = params
            cardView.addView(accessDetailsView)
            cardView
        } else {
            accessDetailsView
        }
    }

}
