/*
 * Renders one settings Child as a labelled check box and reports each toggle to the presenter. A
 * toggle is reported twice: first as a multi-selection change carrying the document id, then as a
 * save of the section name with the new state.
 */
package com.drarato.compass.ui.home.settings.view

import android.content.Context
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.home.settings.contract.SettingsPresenter

class CheckBoxItemView(
    context: Context,
    private val documentId: Int,
    private val child: Child,
    private val settingsPresenter: SettingsPresenter,
    private val pageLoadTracker: PageTracker
) : LinearLayout(context) {
    private var checkBox: AppCompatCheckBox? = null

    private fun init() {
        inflate(context, R.layout.layout_checkbox_item_container, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        checkBox = findViewById(R.id.title_cb)
        checkBox?.text = child.sectionName
        // TextUtils.equals is null-safe, so a null value or any other string, such as "True",
        // leaves the box unchecked.
        checkBox?.isChecked = TextUtils.equals(child.value, "true")
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Attached after the initial isChecked is set, so building the view does not reach the
        // presenter; only later changes do.
        setOnBoxCheckChangeListener(checkBox)
    }

    private fun setOnBoxCheckChangeListener(box: AppCompatCheckBox?) {
        box?.setOnCheckedChangeListener { _, isChecked ->
            settingsPresenter.onMultiSelectionChanged(child, documentId, isChecked)
            settingsPresenter.saveSettingValue(child.sectionName, isChecked)
        }
    }

    companion object {
        private val TAG = CheckBoxItemView::class.java.name
    }

    /**
     * Runs init() during construction, so the view is inflated and wired as soon as the
     * constructor returns.
     */
    init {
        init()
    }
}
