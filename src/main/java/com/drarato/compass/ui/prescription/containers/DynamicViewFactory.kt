/*
 * Builds one Android View from a DynamicContainerParameters by branching on its
 * currentControlType. Most control types are handed to a dedicated builder class constructed with
 * the same parameters, and a few are inflated and filled in here. Link, header and popup types
 * only report the section to compNotesSummaryContract and then end with a PlaceholderView.
 * WrapperView calls createView again for its first child. Both diagnosis types get the one
 * AddedDiagnosesStore held by this object, which stays in use until resetSharedState replaces it.
 */
package com.drarato.compass.ui.prescription.containers

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.ui.custom.PlaceholderView
import com.drarato.compass.ui.notes.view.NoteSectionListener
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.CommonUtils

object DynamicViewFactory {

    /**
     * The same store instance goes to every DynamicDiagnosisContainer built for
     * AdditionalDiagnosis and AdditionalDiagnosisReadOnly, and because this is an object it lives
     * as long as the process. Reassigning the field does not change the store already passed to
     * containers built earlier.
     */
    private var sharedState = AddedDiagnosesStore()

    /**
     * Each branch that produces a view returns straight from the when. Branches that only call
     * onSectionAction, and a WrapperView with no children, fall out of the when and reach the
     * PlaceholderView at the end, so every path returns a non-null View.
     */
    @JvmStatic
    fun createView(containerParameters: DynamicContainerParameters): View {
        val controlType =containerParameters.currentControlType
        when (controlType) {
            ElementType.TwoColumnContainer -> return TwoColumnContainer(containerParameters).createContainer()
            ElementType.DialysisRxHeader -> return DialysisRxHeader(containerParameters).createHeader()
            ElementType.DialysisRxFooter -> return DialysisRxFooter(containerParameters).createFooter()
            ElementType.MaturingAccessDetails, ElementType.AccessDetails -> return AccessDetailsView(containerParameters).build()
            // MedicineDosage, MedicationGroup and MedicineName all go through the same builder
            // with only the child, so the builder decides how to lay out each of them.
            ElementType.MedicineDosage -> return MedicationViewBuilder(containerParameters.context).buildMedicationView(containerParameters.child)
            ElementType.MedicationGroup -> return MedicationViewBuilder(containerParameters.context).buildMedicationView(containerParameters.child)
            ElementType.MedicineName -> return MedicationViewBuilder(containerParameters.context).buildMedicationView(containerParameters.child)
            // The expanded table is used only when the parent is a NoteContainer. Under any other
            // parent this type is built like a GridContainer.
            ElementType.ExpandableGridContainer -> return if (containerParameters.parentControlType == ElementType.NoteContainer) {
                ExpandedTableContainer(containerParameters).createExpandedView(containerParameters.child)
            } else {
                // Non-expanded fallback
                SectionLayoutBuilder(containerParameters).build()
            }
            ElementType.GridContainer ->  return SectionLayoutBuilder(containerParameters).build()
            ElementType.DialysisRxDetails -> return DialysisRxContainerBuilder(containerParameters).build()
            ElementType.Rx -> return TextLayoutView(containerParameters).bind(containerParameters.child)
            ElementType.Divider -> return DividerView().createDivider(containerParameters.context)
            ElementType.BoldDivider -> return DividerViewFactory().createDivider(containerParameters.context)
            ElementType.Title -> {
                // Inflating with a null parent means the root's layout_ attributes are not
                // applied, so the view takes its layout params from whatever container adds it.
                val titleTextView = LayoutInflater.from(containerParameters.context).inflate(R.layout.title_textview,null) as TextView
                titleTextView.text = containerParameters.child?.sectionName
                return titleTextView
            }
            ElementType.ClearableTextArea, ElementType.TextArea, ElementType.SingleLineClearableTextArea -> return createTextAreaView(containerParameters)
            // None of these types builds a view of its own. The child is passed to the contract as
            // a SubTitle action, and the method then returns the placeholder. If the contract is
            // null, the placeholder is the only effect.
            ElementType.HeaderView, ElementType.HospitalizationLink,
            ElementType.HomeMedicationLink, ElementType.MedicationViewLink,
            ElementType.DiagnosesLink, ElementType.LabsTabLink, ElementType.AddDxLink, ElementType.QuickCommentClearHeader -> containerParameters.compNotesSummaryContract?.onSectionAction(
                NoteSectionListener.SectionType.SubTitle,
                containerParameters.child,
                containerParameters.sectionName
            )
            ElementType.InformationPopup -> containerParameters.compNotesSummaryContract?.onSectionAction(
                NoteSectionListener.SectionType.Information,
                containerParameters.child,
                containerParameters.sectionName
            )
            ElementType.HorizontalList -> {
                // The HorizontalList action is sent only when both the contract and the presenter
                // are present. The row layout is built and returned in either case.
                if (containerParameters.compNotesSummaryContract != null && containerParameters.presenter != null) {
                   containerParameters.compNotesSummaryContract.onSectionAction(
                        NoteSectionListener.SectionType.HorizontalList,
                        containerParameters.child,
                        containerParameters.sectionName
                    )
                }
                return RowLayoutBuilder(containerParameters).createLayout(containerParameters)
            }
            // The date picker container is returned with no children. Its weight of 1f and
            // MATCH_PARENT width let it fill the space left in a horizontal parent.
            ElementType.DatePickerContainer -> return LinearLayout(containerParameters.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                )
            }

            ElementType.DatePicker -> {
                // The dropdown is constructed with the original parameters and receives a copy
                // whose control type is set to DatePicker.
                val copy = containerParameters.copy(currentControlType = ElementType.DatePicker)
                return VisitDetailDropDown(containerParameters).createDropDownView(copy)
            }
            ElementType.LocationPicker -> {
                val copy = containerParameters.copy(currentControlType = ElementType.LocationPicker)
                return VisitDetailDropDown(containerParameters).createDropDownView(copy)
            }
            ElementType.CommaSeparatedList -> return ChildTextView(containerParameters).setChildValues(
                containerParameters.child?.children
            )
            ElementType.DischargeDiagnosis -> {
                val diagnosisTextView = LayoutInflater.from(containerParameters.context)
                    .inflate(R.layout.layout_diagnosis_section, null) as TextView
                // The section name and the value are joined as "name: value", with displayOrDash
                // applied only to the value. A null sectionName is formatted as the text null.
                val formattedText = String.format(
                    "%s: %s",
                    containerParameters.child?.sectionName,
                    DisplayValues.displayOrDash(containerParameters.child?.value)
                )
                diagnosisTextView.text = formattedText
                return diagnosisTextView
            }
            ElementType.NoteContainer ->  return PrescriptionSectionView(containerParameters).buildView()
            ElementType.MedicationAdministrationsContainer ->  return PrescriptionSectionView(containerParameters).buildView()
            // Only the first child is rendered. Its control type comes from ElementType.fromValue
            // of its sectionControlTypeID, so the wrapper is replaced by its child's view. The
            // isNotEmpty check guards the index, and null or empty children lead to the
            // placeholder.
            ElementType.WrapperView -> {
                val children = containerParameters.child?.children
                if (AndroidUtils.isNotEmpty(children)) {
                    val childItem = children!![0]
                    return createView(
                        containerParameters.copy(
                            context = containerParameters.context,
                            currentControlType = ElementType.fromValue(
                                childItem.sectionControlTypeID
                            ),
                            child = childItem
                        )
                    )
                }
            }
            // ExpandableView is built the same way as a single-selection group.
            ElementType.ExpandableView, ElementType.SingleSelectionGroup -> return SelectionGroupContainer(containerParameters).populate(
                containerParameters,
                SelectionGroupContainer.GroupType.SINGLE
            )
            ElementType.MultiSelectionGroup -> return SelectionGroupContainer(containerParameters).populate(
                containerParameters,
                SelectionGroupContainer.GroupType.MULTI
            )
            ElementType.SingleSelectionItem, ElementType.MultiSelectionItem -> return SelectionItemView(containerParameters).bind(
                containerParameters
            )
            ElementType.QuickCommentSelection -> return QuickCommentContainerView(containerParameters).bind(
                containerParameters
            )
            ElementType.QuickCommentSelectAllHeader -> containerParameters.compNotesSummaryContract?.onSectionAction(
                NoteSectionListener.SectionType.SubTitle2,
                containerParameters.child,
                containerParameters.sectionName
            )
            // Text and MultilineText use builders that take no constructor arguments and receive
            // the parameters only in their build call.
            ElementType.Text -> return KeyValueViewBuilder().build(containerParameters)
            ElementType.MultilineText -> return MultilineViewBuilder().buildMultilineView(containerParameters)
            ElementType.SectionGroupID -> return SectionLayoutBuilder(containerParameters).build()
            ElementType.RightButton -> return createRightButtonView(containerParameters)
            ElementType.ComingSoon -> return createComingSoonView(containerParameters)
            ElementType.AkiOverview -> return AkiCauseView(containerParameters)
            // The editable and read-only variants share the same store instance.
            ElementType.AdditionalDiagnosis -> return DynamicDiagnosisContainer(containerParameters, sharedState)
            ElementType.AdditionalDiagnosisReadOnly -> return DynamicDiagnosisContainer(containerParameters, sharedState)
            ElementType.MultilineTextDescription -> return createMultilineView(containerParameters)
            ElementType.SelectionHeader -> return createStyledMultilineView(containerParameters)
            else -> return PlaceholderView(containerParameters.context)
        }
        // Reached by the callback-only branches and by a WrapperView without children.
        return PlaceholderView(containerParameters.context)
    }

    /**
     * The displayed text is the child's sectionName, not its value, after displayOrDash.
     */
    private fun createMultilineView(containerParameters: DynamicContainerParameters): View {
        val layoutMultiline: LinearLayout = LayoutInflater.from(containerParameters.context)
            .inflate(R.layout.multiline_container, null) as LinearLayout
        val sectionValue: String = DisplayValues
            .displayOrDash(containerParameters.child?.sectionName)
        val tv: TextView = layoutMultiline.findViewById(R.id.multiline_tv)
        tv.setText(sectionValue)
        return layoutMultiline
    }

    /**
     * Uses the same layout as createMultilineView, but the text is italic and orange and the root
     * gets micro-sized left and right margins.
     */
    private fun createStyledMultilineView(containerParameters: DynamicContainerParameters): View {
        val layoutMultiline = LayoutInflater.from(containerParameters.context)
            .inflate(R.layout.multiline_container, null) as LinearLayout

        val sectionValue = DisplayValues.displayOrDash(containerParameters.child?.sectionName)
        val tv = layoutMultiline.findViewById<TextView>(R.id.multiline_tv)
        tv.text = sectionValue
        // Passing the current typeface keeps its font family and only adds the italic style.
        tv.setTypeface(tv.typeface, Typeface.ITALIC)
        tv.setTextColor(containerParameters.context.getColor(R.color.orange))

        val microMargin = containerParameters.context.resources
            .getDimensionPixelSize(R.dimen.margin_micro)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(microMargin, 0, microMargin, 0)

        // The layout was inflated without a parent, so these params are the ones a LinearLayout
        // parent will use when the view is added.
        layoutMultiline.layoutParams = params

        return layoutMultiline
    }

    private fun createRightButtonView(containerParameters: DynamicContainerParameters): View {
        val context = containerParameters.context
        val refreshButtonContainer: View = LayoutInflater.from(context).inflate(R.layout.right_button_container,null)
        val btn = refreshButtonContainer.findViewById<Button>(R.id.right_btn)
        // The content description is "right_btn-" followed by the section name after
        // CommonUtils.removeSpaces.
        btn.contentDescription = "right_btn-" + CommonUtils.removeSpaces(containerParameters.child?.sectionName)
        btn.text = containerParameters.child?.sectionName
        btn.setOnClickListener { v: View -> onRightButtonClick(containerParameters, v) }
        return refreshButtonContainer
    }

    /**
     * With a group id present, headerClickListener gets the current control type, the section
     * name, the id converted to Int and null as the last argument. If the listener is null, a
     * click does nothing.
     */
    private fun onRightButtonClick(containerParameters: DynamicContainerParameters, v: View) {
        // Only notify when the section has a group id
        val sectionGroupId =
            containerParameters.child?.sectionGroupID?.toInt() ?: return
        containerParameters.headerClickListener?.onNoteAction(containerParameters.currentControlType,containerParameters.child?.sectionName,sectionGroupId,null)
    }

    /**
     * Reuses the title layout but centres the text and turns off all caps, so the section name is
     * shown as written.
     */
    private fun createComingSoonView(containerParameters: DynamicContainerParameters): View {
        val comingSoonTextView = LayoutInflater.from(containerParameters.context).inflate(
            R.layout.title_textview,
            null
        ) as TextView
        comingSoonTextView.gravity = Gravity.CENTER
        comingSoonTextView.isAllCaps = false
        comingSoonTextView.text = containerParameters.child?.sectionName
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        comingSoonTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            containerParameters.context.resources.getDimension(R.dimen.coming_soon_text_size)
        )
        return comingSoonTextView
    }

    private fun createTextAreaView(containerParameters: DynamicContainerParameters): View {
        // The match ignores case, so both "Overview" and "OVERVIEW" send the Overview action
        // before the text area is built. Any other section name goes straight to TextAreaView.
        if ("overview".equals(containerParameters.sectionName, ignoreCase = true) &&
            containerParameters.compNotesSummaryContract != null) {
            containerParameters.compNotesSummaryContract.onSectionAction(NoteSectionListener.SectionType.Overview, containerParameters.child,
                containerParameters.sectionName )
        }
        return TextAreaView(containerParameters).bind(containerParameters)
    }

    /**
     * Walks the tree depth first and calls onToggled only on children that implement
     * ToggleListener. The viewGroup passed in is never notified itself, and setEnabled is never
     * called. A child group that is also a ToggleListener is notified first and then searched. A
     * null or childless group returns at once.
     */
    @JvmStatic
    fun setEnabledRecursively(viewGroup: ViewGroup?, enabled: Boolean) {
        if (viewGroup == null || viewGroup.childCount <= 0) {
            return
        }
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ToggleListener) {
                (child as ToggleListener).onToggled(enabled)
            }
            if (child is ViewGroup) {
                setEnabledRecursively(child, enabled)
            }
        }
    }

    /**
     * Creates a new store so that diagnosis containers built after this call stop sharing state
     * with those built before it.
     */
    fun resetSharedState() {
        sharedState = AddedDiagnosesStore()
    }
}
