/*
 * Shows and edits two values of one note section: a cause picked from a fixed option list, and a
 * date. The section's first child holds the cause title, current value and options as its own
 * children, and its last child holds the date title and value. Construction loads the options into
 * akiCauseList and binds the views. A cause is picked through a popup menu on tablets, or on
 * phones through a FilterDialog that reports back through onCausesSelected; a date is picked
 * through DatePickerDialogFragment. Every change is written back through the presenter's
 * updateSection, and on tablets a tap also reports the section's header to the header click
 * listener.
 */
package com.drarato.compass.ui.prescription.containers

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.binding.AkiCauseOverviewBinding
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.custom.DatePickerDialogFragment
import com.drarato.compass.ui.custom.filter.FilterDialog
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.PrescriptionPresenter
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.UiUtils
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Suppressed because the view is built only in code from DynamicContainerParameters, without the
 * standard View constructors that XML inflation needs.
 */
@SuppressLint("ViewConstructor")
class AkiCauseView(val dynamicContainerParameters: DynamicContainerParameters) :
    ConstraintLayout(dynamicContainerParameters.context), FilterDialog.CauseOfAkiListener {
    private val binding: AkiCauseOverviewBinding

    private val session: PageTracker

    /**
     * The chosen cause, matched to list entries by name only; when it is null, the label and the
     * saved value fall back to the add_cause_text string.
     */
    private var selectedCause: SelectableItem? = null

    /**
     * Options shown in both the popup menu and the filter dialog; each entry's index is also its
     * menu item id, and the isSelected flags mirror the current choice.
     */
    var akiCauseList: MutableList<SelectableItem>? = mutableListOf()

    private var formattedCurrentDate: String? = null

    /**
     * Year, zero-based month and day of month used to preset the date picker; seeded from the
     * stored date in setDefaultPickerDate and updated after each pick.
     */
    private var defaultPickerDate: HashMap<String, Int> = HashMap()

    private var causeMenu: PopupMenu? = null

    private var filterDialog: FilterDialog? = null

    private var presenter: PrescriptionPresenter? = null

    /**
     * Set once a header is found in notifySectionChange and never reset, so from then on the
     * group-level fallback call there is skipped.
     */
    private var sectionSelected = false

    init {
        this.session = dynamicContainerParameters.pageLoadTracker
        this.presenter = dynamicContainerParameters.presenter
        binding = AkiCauseOverviewBinding.inflate(
            LayoutInflater.from(dynamicContainerParameters.context), this, true
        )
        // Order matters: binding must be inflated before initViews touches its views, and
        // loadCauses must fill akiCauseList before initViews builds the tablet menu from it.
        loadCauses()
        initViews()
    }

    private fun showCauseMenu() {
        causeMenu = PopupMenu(
            ContextThemeWrapper(dynamicContainerParameters.context, R.style.PopupMenuStyle),
            binding.akiSelect,
            Gravity.START
        ).apply {
            setOnMenuItemClickListener { item ->
                item.isChecked = !item.isChecked
                // Keeps a single choice: the previously selected entry is cleared in both the list
                // and the menu, which works because menu item ids equal list indexes. Tapping the
                // cause that is already chosen toggles it off: it is cleared here, then set to the
                // new unchecked state, which leaves selectedCause null.
                akiCauseList?.indexOfFirst { it.isSelected }?.takeIf { it >= 0 }?.let { prevSelectedIndex ->
                    akiCauseList?.get(prevSelectedIndex)?.isSelected = false
                    causeMenu?.menu?.findItem(prevSelectedIndex)?.isChecked = false
                }
                akiCauseList?.get(item.itemId)?.isSelected = item.isChecked
                selectedCause = akiCauseList?.get(item.itemId)?.takeIf { item.isChecked }
                binding.akiSelect.text =
                    if (item.isChecked) item.title else context.getString(R.string.add_cause_text)
                // Saves on every tap, so deselecting stores the add_cause_text placeholder as the
                // value.
                saveSelectedCause()
                false
            }
            // Each item's id and order are its list index; for example, the third cause gets id 2,
            // which lets the click handler index akiCauseList with item.itemId.
            akiCauseList?.forEachIndexed { index, cause ->
                menu?.add(0, index, index, cause.name)?.apply {
                    isCheckable = true
                    isChecked = cause.isSelected
                }
            }
        }
    }

    private fun loadCauses() {
        // The first child's stored value is the current cause; it is wrapped as a selected item so
        // that an option with the same name starts out flagged. first() throws on an empty list,
        // so a non-null child must have at least one child.
        selectedCause =
            SelectableItem(dynamicContainerParameters.child?.children?.first()?.value, true)
        // The options are the first child's own children; entries without a sectionName are
        // skipped.
        dynamicContainerParameters.child?.children?.first()?.children?.forEach { child ->
            child.sectionName?.let { causeName ->
                akiCauseList?.add(SelectableItem(causeName, causeName == selectedCause?.name))
            }
        }
    }

    private fun initViews() {
        // The menu is built only on tablets; phones use the filter dialog instead.
        if (UiUtils.isTablet(dynamicContainerParameters.context)) {
            showCauseMenu()
        }
        // Titles and values come from the first child (cause) and the last child (date); a missing
        // title shows as empty text.
        binding.akiTitle.text = dynamicContainerParameters.child?.children?.first()?.sectionName ?: ""
        binding.dateTitle.text = dynamicContainerParameters.child?.children?.last()?.sectionName ?: ""
        binding.akiSelect.apply {
            text = dynamicContainerParameters.child?.children?.first()?.value
                ?: context.getString(R.string.add_cause_text)

            setOnClickListener {
                // On phones the dialog opens; otherwise the prebuilt menu shows and the header tap
                // is reported.
                if (UiUtils.isPhone(dynamicContainerParameters.context)) {
                    showCauseFilterDialog()
                } else {
                    causeMenu?.show()
                    notifySectionChange()
                }
                AnalyticsTracker.Companion.instance.logEvent(
                    "overview",
                    "notes",
                    "dropdown",
                    "aki_cause"
                )
            }
        }
        binding.dateSelect.apply {
            // The stored date is reformatted to month/date/year; when that gives null, the label
            // shows today's date instead.
            val dateStr = DateUtils.reformatDate(
                dynamicContainerParameters.child?.children?.last()?.value,
                DateUtils.DatePattern.MONTH_DATE_YEAR
            )
            formattedCurrentDate = DateUtils.getTodayMonthDateYear()
            text = dateStr
                ?: formattedCurrentDate

            // Receives the reformatted string, so a null result presets the picker to the current
            // time.
            setDefaultPickerDate(dateStr)

            setOnClickListener {
                showDatePicker()
                if (UiUtils.isTablet(dynamicContainerParameters.context)) {
                    notifySectionChange()
                }
            }
        }
    }

    private fun showCauseFilterDialog() {
        val bundle = Bundle().apply {
            // The cast needs akiCauseList to be an ArrayList, which its mutableListOf initializer
            // gives on the JVM; the flags are resynced with selectedCause first.
            putParcelableArrayList(
                "cause_of_aki",
                getAkiCauseFilterList() as ArrayList<out Parcelable?>
            )
            putInt("selected_filter", 7)
        }
        // The dialog reports its result to onCausesSelected, and the hosting context must be an
        // AppCompatActivity.
        filterDialog = FilterDialog.newInstance(bundle, "notes", "refine_filter", session.pageName)
        filterDialog?.setMaxVisibleItems(8)
        filterDialog?.setCauseListener(this)
        filterDialog?.show(
            (dynamicContainerParameters.context as AppCompatActivity).supportFragmentManager,
            FilterDialog::class.java.canonicalName
        )
    }

    private fun getAkiCauseFilterList(): List<SelectableItem?>? {
        // Resets every isSelected flag to whether its name equals selectedCause's, so the dialog
        // opens showing the current choice; the list is changed in place and then returned.
        akiCauseList?.forEach {
            it.isSelected = it.name == selectedCause?.name
        }
        return akiCauseList
    }

    private fun showDatePicker() {
        val date = dynamicContainerParameters.child?.children?.last()?.value
        val datePickerDialogFragment: DatePickerDialogFragment =
            DatePickerDialogFragment.newInstance(
                false,
                date,
                defaultPickerDate,
                formattedCurrentDate
            )
        datePickerDialogFragment.setListener { year, month, day ->
            defaultPickerDate["year"] = year
            // Stored minus one to match the zero-based Calendar.MONTH values that
            // setDefaultPickerDate writes, while the text uses month as received; for example,
            // month 3 is stored as 2 and shown as 3/day/year.
            defaultPickerDate["month"] = month - 1
            defaultPickerDate["day"] = day

            val dateSelected = "$month/$day/$year"
            binding.dateSelect.text = dateSelected
            // The new date is saved under the last child's ids; nothing is saved when that child
            // or its sectionID is null.
            dynamicContainerParameters.child?.children?.last()?.let { childObj ->
                childObj.sectionID?.toInt()?.let { sectionId ->
                    presenter?.updateSection(
                        sectionId,
                        dateSelected,
                        childObj.getNotNullDocumentDetailID(),
                        childObj.modelRowID
                    )
                }
            }
        }
        // The context must be a FragmentActivity for the cast to succeed.
        context?.let { context ->
            datePickerDialogFragment.show(
                (context as FragmentActivity).supportFragmentManager,
                context.getString(R.string.date_picker_dialog)
            )
        }
        AnalyticsTracker.Companion.instance.logEvent(
            "overview",
            "notes",
            "dropdown",
            "dialysis_date"
        )
    }

    private fun setDefaultPickerDate(dateValue: String?) {
        // With no stored date the picker defaults to the current time.
        val date: Date = if (dateValue != null) {
            DateUtils.parseDate(dateValue, null)
        } else {
            Date()
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        defaultPickerDate["year"] = calendar[Calendar.YEAR]
        defaultPickerDate["month"] = calendar[Calendar.MONTH]
        defaultPickerDate["day"] = calendar[Calendar.DAY_OF_MONTH]
    }

    override fun onCausesSelected(items: List<SelectableItem?>?) {
        // The first item flagged as selected wins; a null list or one with no flagged item clears
        // the choice, so the placeholder text is then shown and saved.
        selectedCause = items?.firstOrNull { it?.isSelected == true }
        saveSelectedCause()
        binding.akiSelect.text = selectedCause?.name ?: context.getString(R.string.add_cause_text)
    }

    /**
     * Saves the selected value using the first child's documentDetailID and modelRowID.
     * */
    private fun saveSelectedCause() {
        dynamicContainerParameters.child?.children?.first()?.let { childObj ->
            val params = listOf(childObj, childObj.sectionID)
            // The update runs only when both the child and its sectionID are non-null;
            // filterNotNull then lets the pair be destructured into child and sectionID.
            params.takeIf { it.all { param -> param != null } }?.filterNotNull()
                ?.let { (child, sectionID) ->
                    presenter?.updateSection(
                        sectionID as Int,
                        selectedCause?.name ?: context.getString(R.string.add_cause_text),
                        (child as Child).getNotNullDocumentDetailID(),
                        child.modelRowID
                    )
                }
        }
    }

    private fun notifySectionChange() {
        // This cast requires the presenter to be a NotePresenter, otherwise it throws.
        val childList = (dynamicContainerParameters.presenter as NotePresenter).children
        // Finds the presenter's group whose sectionGroupID equals this section's, then that
        // group's first child with a header control type; that header's type, the group name, the
        // group id and the header value go to onNoteAction.
        dynamicContainerParameters.child?.let { section ->
            childList.firstOrNull { it.sectionGroupID == section.sectionGroupID }
        }?.let { group ->
            group.children
                ?.firstOrNull { it.sectionControlTypeID in ElementType.headerTypeIds }
                ?.let { header ->
                    sectionSelected = true
                    header.sectionGroupID?.toInt()?.let { sectionGroupId ->
                        dynamicContainerParameters.headerClickListener?.onNoteAction(
                            ElementType.fromValue(
                                header.sectionControlTypeID
                            ),
                            group.sectionName,
                            sectionGroupId,
                            header.value
                        )
                    }
                }

            // Fallback used while no header has ever been found: the group itself is reported,
            // with an empty name.
            if (!sectionSelected) group.sectionGroupID?.toInt()?.let { sectionGroupId ->
                dynamicContainerParameters.headerClickListener?.onNoteAction(
                    ElementType.fromValue(
                        group.sectionControlTypeID
                    ),
                    "",
                    sectionGroupId,
                    group.value
                )
            }
        }
    }
}
