/*
 * Builds one tappable row of a note form that shows either a visit date or a visit location and
 * opens the matching picker when tapped. createDropDownView inflates the row, fills its text from
 * the Child according to currentControlType, and wires a click that goes through handleItemClick
 * to the date or location picker and then to notifySectionValue. A value the user picks flows back
 * through onDateSet or the FilterDialog listener into PrescriptionPresenter.updateSection.
 * pickerDateValues holds the date the picker opens on and is rewritten both while binding and
 * after each pick. presenter is set only inside createDropDownView, and the location list is
 * copied from AppSession when the instance is built.
 */
package com.drarato.compass.ui.prescription.containers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.network.response.locations.LocationsReturnObject
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.custom.DatePickerDialogFragment
import com.drarato.compass.ui.custom.filter.FilterDialog
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem
import com.drarato.compass.ui.home.patients.presenter.LocationsPresenter
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem
import com.drarato.compass.ui.locations.view.LocationsView
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.PrescriptionPresenter
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import java.util.Calendar
import java.util.Date

/**
 * Acts as the LocationsView for its own LocationsPresenter, which here only stores the selected
 * location; every view callback below is empty, since the location list comes from AppSession
 * instead.
 */
class VisitDetailDropDown(dynamicContainerParameters: DynamicContainerParameters) : LocationsView {
    private val context = dynamicContainerParameters.context
    private val pageLoadTracker = dynamicContainerParameters.pageLoadTracker
    /**
     * Once set to true it is never reset, so every later notifySectionValue call on this instance
     * skips the fallback that reports the section itself.
     */
    private var hasSectionMatch = false
    /**
     * Holds the keys "year", "month" and "day", with month zero-based as in Calendar.MONTH; it is
     * handed to DatePickerDialogFragment as the starting date.
     */
    private val pickerDateValues = HashMap<String, Int>()
    private val locationPresenter: LocationsPresenter
    private var presenter: PrescriptionPresenter? = null
    /**
     * This instance's own copy, so removing entries in showLocationPicker does not touch the list
     * kept in AppSession.
     */
    private val locations: MutableList<LocationsReturnObject> = ArrayList()

    /**
     * Returns the map itself rather than a copy, so onDateSet writes through it and the next
     * picker opens on the last chosen date.
     */
    fun getDefaultPickerDate(): HashMap<String, Int> {
        return pickerDateValues
    }

    /**
     * Disables the row, greys the text, removes the compound drawables and centres the text;
     * context!! throws if there is no context.
     */
    private fun disableDropDown(noteItem: LinearLayout, visitDetailTv: TextView) {
        noteItem.isEnabled = false
        visitDetailTv.setTextColor(ContextCompat.getColor(context!!, R.color.gunmetal_12))
        visitDetailTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        visitDetailTv.gravity = Gravity.CENTER
    }

    /**
     * Returns "–" for a null or empty id, and null when no location matches; ids are compared as
     * text, so an id of 42 matches "42".
     */
    private fun findLocationDate(locationId: String?): String? {
        if (locationId == null || locationId.isEmpty()) return "–"
        return locations.find { it.id.toString() == locationId }?.locationDate

    }
    /**
     * Same lookup and the same "–" and null results as findLocationDate, but yields the location's
     * name.
     */
    private fun findLocationName(locationId: String?): String? {
        if (locationId == null || locationId.isEmpty()) return "–"
        return locations.find { it.id.toString() == locationId }?.locationName
    }

    /**
     * True only when the child exists and has at least one sub-child.
     */
    private fun hasChildren(childObj: Child?): Boolean {
        return childObj != null && !AndroidUtils.isNullOrEmpty(childObj.children)
    }
    private fun notifySectionValue(containerParameters: DynamicContainerParameters) {
        // Does nothing without a context or on phones.
        if (context == null || UiUtils.isPhone(context)) return

        // The presenter must be a NotePresenter here, or the cast throws.
        val notePresenter = containerParameters.presenter as NotePresenter
        val comprehensiveSectionList = notePresenter.children
        // Finds the section in the NotePresenter whose sectionGroupID equals this child's; with no
        // child or no match nothing is reported.
        val controlItem = containerParameters.child?.let { child ->
            comprehensiveSectionList.find { it.sectionGroupID == child.sectionGroupID }
        }
        controlItem?.let {
            // Picks the first sub-child whose control type is one of the header types.
            val headerChild = ElementType.headerTypeIds.let { header ->
                it.children?.find { c ->
                    header.contains(c.sectionControlTypeID)
                }
            }

            // A header sub-child is reported with the section's name and the header's own value
            // and control type.
            headerChild?.let { h ->
                hasSectionMatch = true
                h.sectionGroupID?.let {
                    containerParameters.headerClickListener?.onNoteAction(
                        ElementType.fromValue(h.sectionControlTypeID),
                        controlItem.sectionName,
                        it.toInt(),
                        h.value
                    )
                }
            }

            // Without a header match the section itself is reported with an empty name and its own
            // value.
            if (!hasSectionMatch) {
                controlItem.sectionGroupID?.let {
                    containerParameters.headerClickListener?.onNoteAction(
                        ElementType.fromValue(controlItem.sectionControlTypeID),
                        "",
                        it.toInt(),
                        controlItem.value
                    )
                }
            }
        }
    }

    private fun setDefaultPickerDate(currentDate: String?) {
        // Falls back to the current time both when currentDate is null and when parseDate yields
        // null.
        val inputDate = currentDate?.let { DateUtils.parseDate(it, null) } ?: Date()
        val cal = Calendar.getInstance()
        cal.time = inputDate
        pickerDateValues["year"] = cal[Calendar.YEAR]
        pickerDateValues["month"] = cal[Calendar.MONTH]
        pickerDateValues["day"] = cal[Calendar.DAY_OF_MONTH]
    }


    /**
     * Fills the width with weight 1, so rows sharing a horizontal parent split it evenly, and adds
     * 8dp margins on each side when a context exists.
     */
    private fun applyLayoutParams(mainView: LinearLayout) {
        val noteLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        noteLayoutParams.weight = 1f
        context?.let {
            noteLayoutParams.rightMargin = UiUtils.dpToPx(it, 8f).toInt()
            noteLayoutParams.leftMargin = UiUtils.dpToPx(context, 8f).toInt()
        }
        mainView.layoutParams = noteLayoutParams
    }
    /**
     * The dialog gets the child's raw value, the current pickerDateValues and the presenter's
     * label, which showLocationPicker sets to the chosen location's date.
     */
    private fun showDatePicker(child: Child?, textView: TextView) {
        if (child == null) return

        val isVisitDateEnabled = true
        val dateString = child.value
        val dialog = DatePickerDialogFragment.newInstance(
            isVisitDateEnabled,
            dateString,
            getDefaultPickerDate(),
            presenter?.getSelectedLabel()
        )
        dialog.setListener { year, month, day ->
            onDateSet(
                this@VisitDetailDropDown,
                textView,
                child,
                year,
                month,
                day
            )
        }
        // The analytics event below is logged even when there is no context and no dialog is
        // shown.
        if (context != null) dialog.show(
            (context as FragmentActivity).supportFragmentManager,
            "datepickerdialog"
        )

        // Track the event using AnalyticsTracker
        AnalyticsTracker.instance.logEvent(
            "visit",
            "notes",
            "dropdown",
            "visit_date"
        )
    }
    private fun showLocationPicker(visitDetailTv: TextView, childWrapper: Child?) {
        // Drops a leading "All Locations" entry so it cannot be picked as a visit location.
        if (locations.size > 0 && locations[0].locationName == "All Locations") {
            locations.removeAt(0)
        }
        val notePresenter = Bundle()

        // The preselected list goes into the Bundle only when no location has been chosen yet, the
        // child's value parses as a Long, and that id has a known name; otherwise the dialog gets
        // just the two flags below.
        if (locationPresenter.getSelectedLocation() == null) {
            // preselect the child's stored location and list all selectable locations
            NullSafety.ifAllNotNull(
                childWrapper?.value?.toLongOrNull(),
                findLocationName(childWrapper?.value)
            ) { (locationId, locationName) ->
                val selectedItem = LocationFilterItem(
                    locationId as Long,
                    "",
                    locationName as String,
                    true
                )
                // Marks the location as chosen, so later openings skip this preselection.
                locationPresenter.setSelectedLocation(selectedItem)
                val locationItems = ArrayList<LocationFilterItem>()
                for (location in locations) {
                    // Only the entry whose id equals the child's stored id starts out selected.
                    val isSelected = location.id == locationId
                    // Locations missing an id, clinic ID or name are left out of the list.
                    NullSafety.ifAllNotNull(
                        location.id,
                        location.clinicID,
                        location.locationName
                    ) { (id, clinicId, name) ->
                        locationItems.add(
                            LocationFilterItem(
                                id as Long,
                                clinicId as String,
                                name as String,
                                isSelected
                            )
                        )
                    }
                }
                notePresenter.putParcelableArrayList("filter_locations_values", locationItems)
            }
        }

        notePresenter.putInt("selected_filter", 1)
        notePresenter.putBoolean("isCompNote", true)
        // launch the filter dialog
        val dFragment = FilterDialog.newInstance(
            notePresenter,
            "notes",
            "location_filter",
            pageLoadTracker.pageName
        )

        dFragment.setFilterListener(object : FilterDialog.FilterDialogListener {
            override fun onShiftsApplied(shiftItem: List<ShiftFilterItem>?) {
            }

            // A null selection changes nothing.
            override fun onLocationApplied(selectedLocation: LocationFilterItem?) {
                if (selectedLocation != null) {
                    val wrapper = childWrapper
                    val location = visitDetailTv

                   // Storing the selection makes later openings skip the preselection block above.
                   locationPresenter.setSelectedLocation(selectedLocation)
                    // Storing the chosen location's date lets the next date picker receive it
                    // through the presenter's label.
                    presenter?.setLabel(findLocationDate(selectedLocation.id.toString()))
                    if (wrapper != null) {
                        // The section is updated, with the location id as its value, only when the
                        // child has a sectionID; the text below changes either way.
                        wrapper.sectionID?.let {section ->
                            presenter?.updateSection(
                                section.toInt(),
                                selectedLocation.id.toString(),
                                wrapper.getNotNullDocumentDetailID(),
                                wrapper.modelRowID
                            )
                        }
                    }
                    location.text = selectedLocation.name
                }
            }
            override fun onFiltersApplied(
                selectedLocationMap: MutableMap<String, String>,
                screenPosition: Int
            ) {
            }
        })
        context?.let {
            val fragmentManager = (context as AppCompatActivity).supportFragmentManager
            dFragment.show(fragmentManager, FilterDialog::class.java.canonicalName)
            // The empty message is shown once the dialog's views exist, and only when there are
            // no locations to list.
            if (locations.isEmpty()) {
                // show() only queues the dialog transaction; running it now attaches the dialog so
                // showNoData can reach its views.
                fragmentManager.executePendingTransactions()
                dFragment.showNoData()
            }
        }

        // Track the event using AnalyticsTracker
        AnalyticsTracker.instance.logEvent(
            "visit",
            "notes",
            "dropdown",
            "visit_location"
        )
    }

    /**
     * Returns without binding when the child has no sub-children; the first sub-child holds the
     * stored date.
     */
    private fun bindDatePicker(mainVisit: LinearLayout, visitDetailTv: TextView, childObj: Child?) {
        if (childObj?.children.isNullOrEmpty()) return

        val dateSubChild: Child? = childObj?.children?.get(0)
        val currentDateStr: String? = DateUtils.reformatDate(
            dateSubChild?.value,
            DateUtils.DatePattern.MONTH_DATE_YEAR
        )
        val visitDatePickerEnabled = childObj?.isVisitDateDropdownEnabled ?: false

        // A non-empty date seeds the picker, the presenter's note text and the row text; otherwise
        // the row shows today's date, or "–" for sectionGroupID 133.
        if (currentDateStr != null && currentDateStr.isNotEmpty()) {
            setDefaultPickerDate(currentDateStr)
            presenter?.setNoteText(currentDateStr)
            visitDetailTv.text = currentDateStr
        } else if (currentDateStr.isNullOrEmpty() || currentDateStr == "–") {
            // display today's date
            val displayDate = if (childObj?.sectionGroupID != 133) DateUtils.getTodayMonthDateYear() else "–"
            visitDetailTv.text = displayDate
        }

        // A missing flag counts as false, so the row is disabled unless the flag is true.
        if (!visitDatePickerEnabled) {
            disableDropDown(mainVisit, visitDetailTv)
        }
    }

    /**
     * Shows the location name found from the child's value, or else looks up the section name as a
     * location id; unlike the date row, only an explicit false disables it.
     */
    private fun bindLocationPicker(
        mainVisit: LinearLayout,
        visitDetailTv: TextView,
        childWrapper: Child
    ) {
        var currentLocation: String? = childWrapper.sectionID?.let { presenter?.getSectionName(it.toInt()) }
        var currentName: CharSequence? = findLocationName(childWrapper.value)
        // Seeds the presenter's label so a date picker opened later receives this location's date.
        presenter?.setLabel(findLocationDate(childWrapper.value))

        if (currentName != null && currentName.isNotEmpty()) {
            visitDetailTv.text = currentName
        } else if (currentLocation != null && currentLocation.isNotEmpty()) {
            currentLocation = findLocationName(currentLocation)
            visitDetailTv.text = currentLocation
        }

        if (childWrapper.isLocationDropdownEnabled == false) {
            disableDropDown(mainVisit, visitDetailTv)
        }
    }

    /**
     * Date binding needs sub-children and location binding needs a non-null child; any other
     * control type leaves the text as inflated, and a tap then only runs notifySectionValue.
     */
    @SuppressLint("InflateParams")
    fun createDropDownView(dynamicContainerParameters: DynamicContainerParameters): LinearLayout {
        presenter = dynamicContainerParameters.presenter
        val mainVisit = View.inflate(context, R.layout.layout_drop_down_widget_container, null) as LinearLayout
        applyLayoutParams(mainVisit)

        val visitDetailDropdownTv = mainVisit.findViewById<TextView>(R.id.note_visit_detail_tv)
        val childWrapper: Child? = dynamicContainerParameters.child

        if (dynamicContainerParameters.currentControlType == ElementType.DatePicker && hasChildren(childWrapper)) {
            bindDatePicker(mainVisit, visitDetailDropdownTv, childWrapper)
        } else if (dynamicContainerParameters.currentControlType == ElementType.LocationPicker && childWrapper != null) {
            bindLocationPicker(mainVisit, visitDetailDropdownTv, childWrapper)
        }

        mainVisit.setOnClickListener { view ->
            handleItemClick(
                dynamicContainerParameters,
                this,
                childWrapper,
                visitDetailDropdownTv,
                view
            )
        }
        return mainVisit
    }




    override fun showLocations(response: List<LocationsReturnObject?>) {
    }

    override fun hideProgress() {
    }

    override fun showProgress() {
    }

    /**
     * Runs after the property initializers above, since Kotlin runs them in declaration order, so
     * pageLoadTracker and locations are ready here.
     */
    init {
        locationPresenter = LocationsPresenter(
            this,
            ApiEndpoints.getUserSettingLocations(),
            pageLoadTracker,
            SchedulerTransformers()
        )
        AppSession.getInstance().locations?.let { locations.addAll(it) }
    }
    override fun showErrorMessage(message: String?) {
    }

    override fun showError(error: String?) {
    }

    override fun showSearchResults(response: List<LocationsReturnObject?>) {
    }

    companion object{
        /**
         * The picker is only shown here; notifySectionValue runs at once, before the user has
         * picked anything.
         */
        private fun handleItemClick(
            dynamicContainerParameters: DynamicContainerParameters,
            dropDown: VisitDetailDropDown,
            child: Child?,
            visitDetailDropdownTv: TextView,
            clickedView: View
        ) {
            if (dynamicContainerParameters.currentControlType == ElementType.DatePicker) {
                dropDown.showDatePicker(child, visitDetailDropdownTv)
            } else if (dynamicContainerParameters.currentControlType == ElementType.LocationPicker) {
                dropDown.showLocationPicker(visitDetailDropdownTv, child)
            }
            dropDown.notifySectionValue(dynamicContainerParameters)
        }


        /**
         * Treats the incoming month as one-based: month 3, day 5 stores month 2 for Calendar and
         * shows "3/5/" followed by the year, without zero padding.
         */
        private fun onDateSet(
            dropDown: VisitDetailDropDown,
            visitDetailDropdownTv: TextView,
            child: Child,
            year: Int,
            month: Int,
            day: Int
        ) {
            dropDown.getDefaultPickerDate()["year"] = year
            dropDown.getDefaultPickerDate()["month"] = month - 1
            dropDown.getDefaultPickerDate()["day"] = day
            val selectedDate: String = (month.toString() + "/" + day + "/"
                    + year)
            visitDetailDropdownTv.text = selectedDate
            // Only the first sub-child is updated, then the view is refreshed; without a sectionID
            // only the text and the picker date change.
            val firstChild = child.children?.getOrNull(0)
            if (firstChild != null) {
                firstChild.sectionID?.let { section ->
                    dropDown.presenter?.updateSection(section.toInt(), selectedDate, firstChild.getNotNullDocumentDetailID(), firstChild.modelRowID)
                    dropDown.presenter?.refreshView()
                }
            }
        }
    }

}
