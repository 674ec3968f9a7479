/*
 * Turns one prescription section, a Child and its nested children, into an Android view. buildView
 * inflates either a quick-comment layout or the note-container layout, binds the medication header
 * and link rows, and then builds one view per child through DynamicViewFactory. It passes itself
 * to each child as compNotesSummaryContract, so children can call onSectionAction to add a clear
 * button, a select-all row or a home-medication link. detailsLayout and analyticsPageName are set
 * inside buildView before any child is created, so buildView must run before any callback.
 */
package com.drarato.compass.ui.prescription.containers

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.custom.PlaceholderView
import com.drarato.compass.ui.notes.view.NoteSectionListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.UiUtils
import java.util.Locale

class PrescriptionSectionView(private val containerParameters: DynamicContainerParameters)
    : LinearLayout(containerParameters.context), ToggleListener, NoteSectionListener {

    /**
     * Assigned in both branches of buildView before child views are built, because onSectionAction
     * from a child may insert into it.
     */
    private lateinit var detailsLayout: LinearLayout
    /**
     * Set only when a SubTitle section action shows the clear button.
     */
    private lateinit var clearTv: TextView
    /**
     * Read by the view-all link's click handler in bindChildLinks, so it must be set before that
     * link is clicked.
     */
    private lateinit var analyticsPageName: String

    fun buildView(): View {
        // The title is always " " (the activity's prescription title was read but never used),
        // so the page name is "details".
        val title = " "
        if (title.isNotEmpty()) {
            analyticsPageName = if (title.lowercase(Locale.getDefault()).contains("bone")) {
                "bone_details"
            } else if (title.lowercase(Locale.getDefault()).contains("anemia")) {
                "anemia_details"
            } else {
                "details"
            }
        }
        // The quick-comment layout skips the link section and the section-name container logic; it
        // only fills a title and the child items.
        if (containerParameters.parentControlType == ElementType.QuickCommentSelection) {
            inflateQuickComment()
        } else {
            View.inflate(context, R.layout.layout_note_container, this)
            val titleTV = findViewById<TextView>(R.id.title_tv)
            val container = findViewById<LinearLayout>(R.id.container)
            // Inside a group container the section drops its divider and uses a smaller
            // sub-heading style for the title.
            if (containerParameters.parentControlType == ElementType.GroupContainerView) {
                findViewById<View>(R.id.title_divider).visibility = View.GONE
                titleTV.setTypeface(Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL), Typeface.NORMAL)
                titleTV.setTextColor(context.getColor(R.color.gunmetal))
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.sub_heading_text).toFloat())
            }
            bindLinkSection()
            // The empty branch leaves the container as bindLinkSection left it, which for this
            // type is already GONE.
            if (containerParameters.child?.sectionControlTypeID == ElementType.MedicationAdministrationsContainer.value) {
                //Not draw container for medication administration record
            } else if(containerParameters.child?.sectionName.isNullOrEmpty()){
                container.visibility = View.GONE
            } else {
                container.visibility = View.VISIBLE
                titleTV.text = containerParameters.child?.sectionName
            }
            // Assigned before addChildViews because children built there may call onSectionAction,
            // which can add views to detailsLayout.
            detailsLayout = findViewById(R.id.details_layout)
            addChildViews(containerParameters.child, detailsLayout)
        }
        // A note container with no presenter is wrapped in a card with side and top margins. It
        // returns here before the empty-children check, so the card is returned even when there
        // are no children.
        if (containerParameters.parentControlType == ElementType.NoteContainer && containerParameters.presenter == null) {
            findViewById<View>(R.id.title_divider).visibility = View.GONE
            val parentLayout = CardView(context)
            val layoutParameters = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            val margin = context.resources.getDimensionPixelSize(R.dimen.margin_normal)
            layoutParameters.setMargins(margin, margin, margin, 0)
            parentLayout.layoutParams = layoutParameters
            parentLayout.addView(this)
            return parentLayout
        }
        // With an empty children list, for example a section whose children are [], a blank
        // PlaceholderView is returned instead of this section.
        return if (containerParameters.child?.children!!.isNotEmpty()) this
        else PlaceholderView(context)

    }

    //show/hide link label based on sectionControlTypeID
    private fun bindLinkSection() {
        val subSections = containerParameters.child?.children
        var sectionAvailable = false
        val linkTv = findViewById<TextView>(R.id.link_tv)
        if (!subSections.isNullOrEmpty()) {
            // sectionAvailable is passed into each bindChildLinks call, which can only set it to
            // true. Once one section reports a header or a view-all label, later sections cannot
            // reset it.
            subSections.forEach { section ->
                sectionAvailable = bindChildLinks(section, linkTv, sectionAvailable)
                // A no-data section swaps the regular container for the no-records layout, using
                // that section's name as the message.
                if (section.sectionControlTypeID == ElementType.MedicationNoDataLabel.value) {
                    findViewById<TextView>(R.id.no_medication_data_label).text = section.sectionName
                    findViewById<LinearLayout>(R.id.no_records_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.container).visibility = View.GONE
                    sectionAvailable = true
                }
            }
        }
        if (containerParameters.child?.sectionControlTypeID == ElementType.MedicationAdministrationsContainer.value) {
            findViewById<TextView>(R.id.medication_title_tv).text = containerParameters.child!!.sectionName
            linkTv.visibility = View.GONE
            findViewById<LinearLayout>(R.id.container).visibility = View.GONE
            sectionAvailable = true
        }
        // The medication title layout is only ever made visible here and never hidden again.
        if (sectionAvailable)
            findViewById<View>(R.id.medication_title_layout).visibility = View.VISIBLE
    }

    /**
     * Builds one view per direct child. Each child gets this container's own type as its
     * parentControlType and a blank sectionName.
     */
    private fun addChildViews(child: Child?, detailsLayout: LinearLayout) {
        if (child == null) return
        val subSections = child.children
        subSections?.forEach { childItem ->
            val view = DynamicViewFactory.createView(containerParameters.copy(
                context =  context,
                currentControlType =  ElementType.fromValue(childItem.sectionControlTypeID),
                child =  childItem,
                parentControlType =  ElementType.fromValue(child.sectionControlTypeID),
                compNotesSummaryContract =  this,
                sectionName =  "")
            )
            // ViewGroup.addView throws if the view already has a parent, so any existing parent is
            // detached first.
            if (view.parent != null){
                (view.parent as ViewGroup).removeView(view)
            }
            detailsLayout.addView(view)
        }
    }

    /**
     * This does the same as addChildViews but with the parent and the list passed in separately;
     * only the quick-comment layout uses it.
     */
    private fun addChildItems(parent: Child, subItems: List<Child>, detailsLayout: LinearLayout) {
        subItems.forEach { childItem ->
            var parentType = ElementType.fromValue(parent.sectionControlTypeID)
            val view = DynamicViewFactory.createView(containerParameters.copy(
                context =  context,
                currentControlType =  ElementType.fromValue(childItem.sectionControlTypeID),
                child =  childItem,
                parentControlType =  parentType,
                compNotesSummaryContract =  this,
                sectionName =  "")
            )
            if (view.parent != null){
                (view.parent as ViewGroup).removeView(view)
            }
            detailsLayout.addView(view)
        }
    }

    /**
     * Shows the clear button
     */
    private fun bindClearButton() {
        // Looked up on every SubTitle action. Its click passes false to setEnabledRecursively for
        // this whole section.
        clearTv = findViewById(R.id.clear_tv)
        clearTv.visibility = View.VISIBLE
        clearTv.setOnClickListener {
            DynamicViewFactory.setEnabledRecursively(this, false)
        }
    }

    /**
     * Inflates Quick comment layout
     */
    private fun inflateQuickComment() {
        // Both layouts are expected to provide details_layout and title_tv, which are looked up
        // right after.
        if (UiUtils.isPhone(context)) {
            inflate(context, R.layout.layout_quick_comment_bottom_sheet_container, this)
        } else {
            inflate(context, R.layout.layout_quick_comment_tablet_container, this)
        }
        detailsLayout = findViewById(R.id.details_layout)
        val titleTV = findViewById<TextView>(R.id.title_tv)
        if (containerParameters.child != null) {
            val child: Child = containerParameters.child!!
            titleTV.text = child.sectionName
            val subItems: List<Child>? = child.children
            if (subItems != null) addChildItems(child, subItems, detailsLayout)
        }
    }

    /**
     * The toggle state is applied to this section and everything inside it through
     * DynamicViewFactory.
     */
    override fun onToggled(enabled: Boolean) {
        DynamicViewFactory.setEnabledRecursively(this, enabled)
    }

    /**
     * HomeMedicationLink is checked first, whatever viewType is passed. Other types act only for
     * SubTitle or SubTitle2, and any other viewType is ignored.
     */
    override fun onSectionAction(viewType: NoteSectionListener.SectionType, child: Child, parentSectionName: String) {
        if (child.sectionControlTypeID == ElementType.HomeMedicationLink.value) {
            val containerLl = findViewById<LinearLayout>(R.id.medication_details_layout)
            containerLl.visibility = View.VISIBLE
            child.sectionName?.let { addLinkView(it, containerLl) }
        } else if (viewType == NoteSectionListener.SectionType.SubTitle) {
            bindClearButton()
        } else if (viewType == NoteSectionListener.SectionType.SubTitle2) {
            val textView = createSectionTextView(child)
            // Index 0 puts the select-all text above the child views that were already added.
            detailsLayout.addView(textView, 0)
        }
    }

    private fun createSectionTextView(child: Child): TextView {
        val textView = getTextView()
        textView.text = child.sectionName
        textView.id = R.id.note_container_select_all_tv
        // Disabling and then re-enabling runs setEnabledRecursively over the whole section twice
        // and leaves it enabled.
        textView.setOnClickListener {
            DynamicViewFactory.setEnabledRecursively(this, false)
            DynamicViewFactory.setEnabledRecursively(this, true)
        }
        return textView
    }

    /**
     * Each call appends one divider and one centred link text, so repeated HomeMedicationLink
     * actions stack more pairs.
     */
    private fun addLinkView(linkText: String, layout: LinearLayout) {
        val divider = View(context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.divider_width))
        divider.layoutParams = params
        divider.setBackgroundColor(context.getColor(R.color.divider_grey))
        layout.addView(divider)
        val textView = getTextView()
        textView.setTypeface(Typeface.create(resources.getString(R.string.font_roboto_medium), Typeface.NORMAL), Typeface.NORMAL)
        textView.gravity = Gravity.CENTER
        textView.text = linkText
        textView.isClickable = true
        textView.setOnClickListener {
            // Passes the link text with 0 and null. The view-all link in bindChildLinks sends null
            // text instead. Nothing happens if headerClickListener is null.
            containerParameters.headerClickListener?.onNoteAction(ElementType.TreatmentMedicationLink, linkText, 0, null)
        }
        layout.addView(textView)
    }

    private fun getTextView(): TextView {
        val textView = TextView(context)
        // LayoutParams here means LinearLayout.LayoutParams, inherited from this class.
        val parameters = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textView.layoutParams = parameters
        // Both size and padding are in raw pixels taken from dimension resources.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sub_heading_text))
        textView.setTextColor(context.getColor(R.color.bright_sky_blue_secondary))
        textView.setTypeface(null, Typeface.NORMAL)
        val horizontalPadding = resources.getDimension(R.dimen.padding_normal).toInt()
        val verticalPadding = resources.getDimension(R.dimen.padding_micro).toInt()
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        return textView
    }

    /**
     * Looks only at the section's own children, that is, this container's grandchildren. Within
     * one section, a later view-all label overwrites the text and listener of an earlier one.
     * Labels of other types leave the flag as it was passed in.
     */
    private fun bindChildLinks(section: Child, linkTV: TextView, sectionAvailable: Boolean): Boolean {
        var available = sectionAvailable
        section.children?.forEach {
            when {
                it.sectionControlTypeID == ElementType.MedicationViewAllLabel.value -> {
                    linkTV.text = it.sectionName
                    linkTV.setOnClickListener { v ->
                        AnalyticsTracker.instance.logEvent("orders", analyticsPageName, "button", "view_all_meds")
                        containerParameters.headerClickListener?.onNoteAction(ElementType.TreatmentMedicationLink, null, 0, null)
                    }
                    available = true
                }
                it.sectionControlTypeID == ElementType.MedicationHeaderTitle.value -> {
                    findViewById<TextView>(R.id.medication_title_tv).text = it.sectionName
                    available = true
                }
            }
        }
        return available
    }
}
