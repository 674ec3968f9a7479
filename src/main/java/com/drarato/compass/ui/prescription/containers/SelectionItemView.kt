/*
 * Shows one section (Child) as a checkbox, with its sub-sections in a nested layout built through
 * DynamicViewFactory. The constructor only inflates views, and bind must then be called to attach
 * the presenter, the child and the listeners. Checking the box reports the section as "true" to
 * the presenter, and inside the prescription pane it also asks the enclosing
 * SelectionGroupContainer to select this item. Unchecking calls selectChild. Under an
 * ExpandableView parent, sub-section views exist only while the box is checked. On tablets, clicks
 * look up the section group in the NotePresenter and report it to the header click listener.
 */
package com.drarato.compass.ui.prescription.containers

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.notes.view.NoteSectionListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.PrescriptionPresenter
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.CommonUtils
import com.drarato.compass.util.UiUtils

class SelectionItemView(
    val dynamicContainerParameters: DynamicContainerParameters
) : LinearLayout(dynamicContainerParameters.context), ToggleListener, NoteSectionListener {
    /**
     * Both child and presenter stay null until bind, so the handlers below do nothing with them
     * before bind runs.
     */
    private var child: Child? = null
    private var presenter: PrescriptionPresenter? = null
    private lateinit var box: AppCompatCheckBox
    private lateinit var childrenLayout: LinearLayout
    /**
     * Shared by each notifySectionGroup call, which resets it at the start.
     */
    private var selectedChildFound = false
    private var isTablet: Boolean = false
    init {
        initViews()
    }

    /**
     * Casts the presenter to NotePresenter, which throws if it is another type. Only the first
     * child in the same section group is used; if none matches, null is passed and
     * notifySectionGroup ignores it.
     */
    private fun syncGroupSelection(child: Child) {
        (dynamicContainerParameters.presenter as NotePresenter).children.firstOrNull {
            it.sectionGroupID == child.sectionGroupID
        }.also {
            notifySectionGroup(it)
        }
    }
    /**
     * Sends exactly one action at most: for the first header-type grandchild, its type, the
     * group's name, its group id and its value. Nothing is sent if the needed sectionGroupID is
     * null.
     */
    private fun notifySectionGroup(child: Child?) {
        if (child != null) {
            selectedChildFound = false
            child.children?.firstOrNull { it.sectionControlTypeID in ElementType.headerTypeIds }
                ?.let {
                    selectedChildFound = true
                    it.sectionGroupID?.toInt()?.let { sectionGroupId ->
                        dynamicContainerParameters.headerClickListener?.onNoteAction(
                            ElementType.fromValue(it.sectionControlTypeID),
                            child.sectionName,
                            sectionGroupId,
                            it.value
                        )
                    }
                }
            // selectedChildFound is reset at the start of each call, so this fallback runs only
            // when this call found no header child.
            if (!selectedChildFound) {
                // The fallback reports the group itself, with its own control type and value and a
                // blank section name.
                child.sectionGroupID?.toInt()?.let {
                    dynamicContainerParameters.headerClickListener?.onNoteAction(
                        ElementType.fromValue(child.sectionControlTypeID), "", it,child.value
                    )
                }
            }
        }
    }
    private fun createTitleView(child: Child): TextView {
        val textView = TextView(context
        ).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sub_heading_text))
            setTextColor(context.getColor(R.color.bright_sky_blue_secondary))
            setTypeface(null, Typeface.NORMAL)
            val padding = resources.getDimension(R.dimen.padding_normal).toInt()
            val paddingForVertical = resources.getDimension(R.dimen.padding_micro).toInt()
            setPadding(padding, paddingForVertical, padding, paddingForVertical)
            text = child.sectionName
            setOnClickListener {
                if (isTablet) {
                    syncGroupSelection(child)
                }
                // Disabling and then re-enabling the whole subtree leaves every view in it
                // enabled, whatever its state was before.
                DynamicViewFactory.setEnabledRecursively(
                    this@SelectionItemView, false
                )
                DynamicViewFactory.setEnabledRecursively(
                    this@SelectionItemView, true
                )
            }
        }

        return textView
    }
    private fun initViews() {
        // Attaches the inflated layout into this view, which must contain title_cb and
        // children_layout.
        inflate(context, R.layout.layout_selection_item_container, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        isTablet = UiUtils.isTablet(context)

        box = findViewById(R.id.title_cb)
        // This is built from the constructor's child, not the one passed to bind.
        box.contentDescription =
            "selection_item-" + CommonUtils.removeSpaces(dynamicContainerParameters.child?.sectionName)

        childrenLayout = findViewById(R.id.children_layout)
    }

    private fun handleExpandableToggle(
        isChecked: Boolean,
        buttonView: CompoundButton,
        childrenLayout: LinearLayout
    ) {
        if (isChecked) {
            child?.let {
                it.sectionID?.toInt()?.let { sectionId ->
                    presenter?.updateSection(
                        sectionId, "true", it.getNotNullDocumentDetailID(), it.modelRowID
                    )
                }
                // Inside the prescription pane the cast expects a SelectionGroupContainer ancestor
                // and throws if there is none.
                if (UiUtils.isInPrescriptionPane(this)) {
                    (
                            (UiUtils.findParentWithId(
                                buttonView, SelectionGroupContainer.groupViewId
                            )) as SelectionGroupContainer
                            ).selectChildById((this@SelectionItemView.id))
                }
                // Sub-section views are rebuilt from the child on every check, and removeAllViews
                // clears them on uncheck, so they never pile up.
                addChildViews(it)
            }
        } else {
            presenter?.selectChild(child)
            childrenLayout.removeAllViews()
        }
    }

    private fun handleCheckChanged(
        dynamicContainerParameters: DynamicContainerParameters,
        isChecked: Boolean, buttonView: CompoundButton,
        childrenLayout: LinearLayout
    ) {
        // Non-expandable parents keep their children on screen all the time (see bind), so this
        // branch only reports the selection state.
        if (dynamicContainerParameters.parentControlType == ElementType.ExpandableView) {
            handleExpandableToggle(isChecked, buttonView, childrenLayout)
        } else {
            if (isChecked) {
                child?.let {
                    it.sectionID?.toInt()?.let { sectionId ->
                        presenter?.updateSection(
                            sectionId, "true", it.getNotNullDocumentDetailID(), it.modelRowID
                        )
                    }
                }
                if (UiUtils.isInPrescriptionPane(this)) {
                    (
                            (UiUtils.findParentWithId(
                                buttonView, SelectionGroupContainer.groupViewId
                            )) as SelectionGroupContainer
                            ).selectChildById((this@SelectionItemView.id))
                }
            } else {
                presenter?.selectChild(child)
            }
        }
    }
    private fun autoSelectAll() {
        child ?: return
        // Select-all only applies when the first sub-section is a QuickCommentSelectAll control.
        // Setting isChecked also fires the listener installed by bind, but only if the checked
        // state actually changes.
        if (!child?.children.isNullOrEmpty() && ElementType.fromValue(child?.children!![0].sectionControlTypeID) == ElementType.QuickCommentSelectAll) {
            box.isChecked = true
            child?.let {
                it.sectionID?.toInt()?.let { sectionId ->
                    presenter?.updateSection(
                        sectionId, "true",it.getNotNullDocumentDetailID(), it.modelRowID
                    )
                }
            }

        }
    }
    /**
     * bind installs this from inside the checked-change listener. So on tablets, box clicks report
     * the group only after the first check change, and each change replaces the click listener.
     */
    private fun bindBoxClick(
        dynamicContainerParameters: DynamicContainerParameters,
        box: AppCompatCheckBox,
        ) {
        box.setOnClickListener {
            val childList = (dynamicContainerParameters.presenter as NotePresenter).children
            dynamicContainerParameters.child?.let { parent ->
                childList.firstOrNull { (it.sectionGroupID == parent.sectionGroupID) }
            }.also {
                notifySectionGroup(it)
            }
        }
    }

    /**
     * Each sub-section gets a copy of the parameters carrying its own control type and child, this
     * child's type as its parent type, and this view as compNotesSummaryContract.
     */
    private fun addChildViews(child: Child?) {
        child?.children?.forEach { c ->
            DynamicViewFactory.createView(
                this@SelectionItemView.dynamicContainerParameters.copy(
                    currentControlType = ElementType.fromValue(c.sectionControlTypeID),
                    child = c,
                    parentControlType = ElementType.fromValue(child.sectionControlTypeID),compNotesSummaryContract = this
                )
            ).also { view ->
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                // A view that already has a parent is detached first, because addView throws
                // IllegalStateException for such a view.
                childrenLayout.addView(view)
            }
        }
    }

    override fun onToggled(isChecked: Boolean) {
        if (isChecked) {
            autoSelectAll()
        } else {
            clearSelection()
        }
        // Enables or disables the whole subtree to match the toggle state, after the selection
        // itself has been updated.
        DynamicViewFactory.setEnabledRecursively(
            this, isChecked
        )
    }
    fun clearSelection() {
        // Fires the checked-change listener when the box was checked, and then reports the child
        // through selectChild.
        box.isChecked = false
        presenter?.selectChild(child)
    }


    override fun onSectionAction(viewType: NoteSectionListener.SectionType, child: Child,  parentSectionName: String) {
        when (viewType) {
            NoteSectionListener.SectionType.SubTitle2 -> {
                // The title is inserted at index 0, so it sits above the sub-section views. Other
                // section types are ignored.
                childrenLayout.addView(createTitleView(child), 0)
            }
            else -> {}
        }
    }
    fun bind(dynamicContainerParameters: DynamicContainerParameters): LinearLayout {
        presenter = dynamicContainerParameters.presenter
        child = dynamicContainerParameters.child
        box.text = dynamicContainerParameters.child?.sectionName

        box.setOnCheckedChangeListener { buttonView, isChecked ->
            handleCheckChanged(
                dynamicContainerParameters,
                isChecked,
                buttonView,
                childrenLayout
            )
            if(isTablet) {
                bindBoxClick(
                    dynamicContainerParameters,
                    box,
                )
            }
        }
        // Expandable parents wait to build their children until the box is checked.
        if (dynamicContainerParameters.parentControlType != ElementType.ExpandableView) {
            addChildViews(dynamicContainerParameters.child)
        }

        // A fresh id is made on each bind. selectChildById uses this id to find this item in its
        // group.
        id = generateViewId()
        child?.let {
            // The listener is already installed at this point, so a stored value of "true" runs
            // handleCheckChanged and reports the section to the presenter during bind.
            box.isChecked = TextUtils.equals(it.value, "true")
        }
        return this
    }
}
