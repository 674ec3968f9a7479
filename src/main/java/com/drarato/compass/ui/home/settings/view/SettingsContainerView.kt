/*
 * Builds the settings screen into a given LinearLayout from the presenter's PrescriptionResponse,
 * walking the section tree and adding a view for each known control type. Construction clears the
 * layout. After that, loadSettings and addFingerprintSection append their views in the order they
 * are called. The fingerprint block is built locally rather than from the response. Its toggles go
 * to onFingerprintToggled, while server items go through CheckBoxItemView to the presenter.
 */
package com.drarato.compass.ui.home.settings.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.network.response.prescription.PrescriptionResponse
import com.drarato.compass.ui.home.settings.contract.SettingsPresenter
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.patientdetails.requests.ElementType.Divider
import com.drarato.compass.ui.patientdetails.requests.ElementType.MobileContainer
import com.drarato.compass.ui.patientdetails.requests.ElementType.MultiSelectionGroup
import com.drarato.compass.ui.patientdetails.requests.ElementType.MultiSelectionItem
import com.drarato.compass.ui.patientdetails.requests.ElementType.MultilineTextDescription
import com.drarato.compass.ui.patientdetails.requests.ElementType.QuickCommentSelectAll
import com.drarato.compass.ui.patientdetails.requests.ElementType.SettingsContainer
import com.drarato.compass.util.Logger
import com.drarato.compass.util.UiUtils

class SettingsContainerView(
    private val context: Context,
    private val settingsPresenter: SettingsPresenter,
    private val layout: LinearLayout,
    private val pageLoadTracker: PageTracker,
    private val isFingerPrintEnabled: Boolean
) {
    /**
     * Null until addFingerprintSection runs with fingerprint enabled; until then,
     * setFingerprintChecked does nothing.
     */
    private var fingerprintCheckBox: AppCompatCheckBox? = null
    /**
     * Copied from the response in loadSettings before items are built, then passed to each
     * CheckBoxItemView; stays 0 when no returnObject was loaded.
     */
    private var documentId = 0
    private var sectionDetails: List<PrescriptionResponse.SectionDetail>? = null

    private fun addDivider() {
        val v = View(context)
        // The 1dp height is converted to pixels, so the line is one density-independent pixel
        // thick on any screen.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 1f).toInt())
        lp.setMargins(0, context.resources.getDimension(R.dimen.margin_micro).toInt(), 0, context.resources.getDimension(R.dimen.margin_micro).toInt())
        v.layoutParams = lp
        v.setBackgroundColor(context.resources.getColor(R.color.dropdown_divider, null))
        layout.addView(v)
    }

    private fun addMultiSelectionItem(item: Child) {
        logSelection(MultiSelectionItem, item)
        // Uses documentId as it stands now, so documentId must be assigned before items are added.
        layout.addView(CheckBoxItemView(context, documentId, item, settingsPresenter, pageLoadTracker))
    }

    private fun addMultilineText(item: Child) {
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly below.
        val ll = LayoutInflater.from(context).inflate(R.layout.multiline_container, layout, false) as LinearLayout
        ll.findViewById<TextView>(R.id.multiline_tv).text = item.sectionName
        layout.addView(ll)
    }

    private fun addSectionTitle(item: Child) {
        val textView = LayoutInflater.from(context).inflate(R.layout.title_section, layout, false) as TextView
        textView.text = item.sectionName
        layout.addView(textView)
        // The title is added before recursing, so a nested container's header appears above its
        // own items.
        addChildren(item)
    }

    private fun logSelection(type: ElementType, item: Child) {
        Logger.debug(TAG, ", $type, $item, ".trimIndent())
    }

    private fun addChildren(section: Child) {
        // A null children list adds nothing.
        section.children?.let {
            for (c in it) {
                addChild(c)
            }
        }
    }

    private fun addChild(child: Child) {
        // MultiSelectionGroup draws nothing itself and flattens its children into the same layout.
        // For example, a group holding two items adds two check boxes directly to layout.
        // MobileContainer and QuickCommentSelectAll are dropped along with all their children.
        val type = ElementType.fromValue(child.sectionControlTypeID)
        when (type) {
            Divider -> addDivider()
            MobileContainer -> { /* Ignored. */
            }
            MultiSelectionGroup -> {
                addChildren(child)
            }
            MultilineTextDescription -> {
                addMultilineText(child)
            }
            QuickCommentSelectAll -> { /* Ignored. */
            }
            MultiSelectionItem -> {
                addMultiSelectionItem(child)
            }
            SettingsContainer -> {
                addSectionTitle(child)
            }
            else -> {
                // Any type without a branch above is logged and skipped, so one unknown entry does
                // not stop the rest from rendering.
                Logger.warn(TAG, "Unknown sectionControlType : \n$child", null)
            }
        }
    }

    /**
     * Adds a title, a description and a check box, in that order. The box starts unchecked, and
     * its listener is attached here.
     */
    fun addFingerprintSection() {
        if (!isFingerPrintEnabled) {
            return
        }
        val res = context.resources
        var checkBoxLayout: LinearLayout
        val layoutInflater = LayoutInflater.from(context)
        var textView = layoutInflater.inflate(R.layout.title_section, layout, false) as TextView
        textView.text = res.getString(R.string.fingerprint_id_authentication)
        layout.addView(textView)
        // The variables are reused, so the description row and the check box row are separate
        // views added one after the other.
        checkBoxLayout = layoutInflater.inflate(R.layout.multiline_container, layout, false) as LinearLayout
        textView = checkBoxLayout.findViewById(R.id.multiline_tv)
        textView.text = res.getString(R.string.fingerprint_settings_desc)
        layout.addView(checkBoxLayout)
        checkBoxLayout = layoutInflater.inflate(R.layout.layout_checkbox_item_container, layout, false) as LinearLayout
        checkBoxLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        checkBoxLayout.orientation = LinearLayout.VERTICAL
        fingerprintCheckBox = checkBoxLayout.findViewById(R.id.title_cb)
        fingerprintCheckBox?.text = res.getString(R.string.enable_fingerprint_id)
        // Because the listener is attached here, a later setFingerprintChecked that changes the
        // state also calls onFingerprintToggled.
        fingerprintCheckBox?.setOnCheckedChangeListener { _, isChecked -> settingsPresenter.onFingerprintToggled(isChecked) }
        layout.addView(checkBoxLayout)
    }

    fun loadSettings() {
        // If the response or its returnObject is null, the documentId and sectionDetails from
        // earlier stay in place.
        settingsPresenter.getPrescription()?.let {
            it.returnObject?.apply {
                documentId = this.documentID
                this@SettingsContainerView.sectionDetails = this.sectionDetails
            }
        }
        // The settings items live under the first child of the first section.
        val items = sectionDetails?.let { details -> details[0].children?.get(0)?.children }
        items?.let {
            // The layout is not cleared here, so calling loadSettings twice on one instance adds
            // every item again.
            for (item in it) {
                addChild(item)
            }
        }
    }

    fun setFingerprintChecked(isChecked: Boolean) {
        // Does nothing when the fingerprint section was never built.
        fingerprintCheckBox?.isChecked = isChecked
    }

    companion object {
        private const val TAG = "SettingsContainerView"
    }

    init {
        // Clears the layout on construction, so a new instance replaces whatever an earlier one
        // drew.
        layout.removeAllViews()
    }
}
