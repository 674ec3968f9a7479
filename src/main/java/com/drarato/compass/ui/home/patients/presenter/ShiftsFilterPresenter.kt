package com.drarato.compass.ui.home.patients.presenter

import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RequestQueue
import com.drarato.compass.network.request.PatientsListRequest
import com.drarato.compass.network.response.shifts.DialysisShiftsResponse
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.data.loaders.DialysisShiftsLoader
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer

/**
 * ShiftsFilterPresenter is responsible for fetching and managing dialysis shift data in the filter UI.
 * It interacts with the `DialysisShiftsLoader` use case to retrieve shift data, processes the response,
 * and updates the filter list accordingly.
 *
 * @property dialysisShiftsUseCase Use case for fetching shift data.
 * @property pageLoadTracker Tracker registered with the request queue while a request is running.
 * @property stringResourceProvider Provides localized string resources.
 * @property dialysisShiftsSingleTransformer Transformer composed onto the shifts request.
 */
class ShiftsFilterPresenter(
    private val dialysisShiftsUseCase: DialysisShiftsLoader,
    private val pageLoadTracker: PageTracker,
    private val stringResourceProvider: StringProvider,
    private val dialysisShiftsSingleTransformer: SingleTransformer<DialysisShiftsResponse, DialysisShiftsResponse>
) {
    val shiftOptions: MutableList<ShiftFilterItem> = ArrayList()

    init {
        // A new presenter starts with "All Shifts" selected as its first entry.
        addSelectAllItem() // Ensure "All Shifts" option is always present initially.
    }

    /**
     * Adds the default "All Shifts" filter option to the shift list.
     */
    private fun addSelectAllItem(isSelected: Boolean = true) {
        shiftOptions.add(
            ShiftFilterItem(
                id = "111",
                name = "All Shifts",
                isSelected = isSelected,
                isAllSelectedType = true
            )
        )
    }

    /**
     * Adds a specific shift option to the list.
     *
     * @param shiftId Unique ID of the shift.
     * @param shiftName Display name of the shift.
     */
    fun addSelectedShift(shiftId: String, shiftName: String) {
        // Appends without checking for an existing ID.
        this.shiftOptions.add(ShiftFilterItem(id = shiftId, name = shiftName, isSelected = true))
    }

    /**
     * Returns the "All Shifts" entry (isAllSelectedType) whatever its selection state, or null if
     * absent.
     */
    fun getSelectedShift(): ShiftFilterItem? = shiftOptions.firstOrNull { it.isAllSelectedType }

    /**
     * Returns the current selection state of the "All Shifts" option.
     */
    private fun isAllShiftsSelected(): Boolean? = getSelectedShift()?.isSelected

    /**
     * Replaces the "All Shifts" option with an unselected one.
     */
    fun resetToAllShifts() {
        val selectedShift = getSelectedShift()
        val index = shiftOptions.indexOf(selectedShift)
        // Requires the "All Shifts" entry to exist. Without it, indexOf returns -1 and this
        // assignment throws. The entry keeps its position in the list.
        shiftOptions[index] = ShiftFilterItem(id = "111", name = "All Shifts", isSelected = false, isAllSelectedType = true)
    }

    fun getFilterTitle(): String {
        // Default title is index 3 of the filter array. It is kept when nothing is selected, when
        // "All Shifts" is selected, or when that entry is missing.
        var shiftsSelectedText: String = stringResourceProvider.getStringArray(R.array.patient_list_filters)[3]
        if (this.shiftOptions.any { it.isSelected }) {
            val selectedShift = getSelectedShift()
            if (selectedShift != null && !selectedShift.isSelected) {
                val filteredList = this.shiftOptions.filter { it.isSelected }
                // At least one item is selected here, so this is the single selection's name. Two
                // or more give, for example, "Shift (2)".
                if (filteredList.count() <= 1) {
                    shiftsSelectedText = this.shiftOptions.firstOrNull { it.isSelected }?.name ?: ""
                } else {
                    shiftsSelectedText = String.format(
                        "%s (%s)",
                        stringResourceProvider.getString(R.string.shift),
                        filteredList.count()
                    )
                }
            }
        }
        return shiftsSelectedText
    }

    fun getSelectedShiftIds(): List<String> {
        return this.shiftOptions
            .filter { it.isSelected && it.name != "All Shifts" }
            .map { it.id }
    }

    private fun addToRequestQueue(endPoint: String) {
        RequestQueue.getInstance().addRequest(endPoint, pageLoadTracker)
    }

    private fun removeFromRequestQueue(endPoint: String) {
        RequestQueue.getInstance().removeRequest(endPoint, pageLoadTracker)
    }

    fun fetchShifts(
        shiftsListRequest: PatientsListRequest,
        locationsAndScheduleAreEmpty: () -> Boolean,
        updateSelectedFilter: (PatientFilterItem, Int) -> Unit
    ): Single<DialysisShiftsResponse> {
        // Request values are set when fetchShifts is called, not on subscription.
        dialysisShiftsUseCase.requestValues = (
            DialysisShiftsLoader.DialysisShiftsParams(
                shiftsListRequest
            )
        )
        return dialysisShiftsUseCase.loadShifts()
            .compose(dialysisShiftsSingleTransformer)
            .doOnSubscribe { addToRequestQueue("dialysis/shifts") }
            .doOnDispose { removeFromRequestQueue("dialysis/shifts") }
            .map { dialysisShiftsResponse: DialysisShiftsResponse ->
                removeFromRequestQueue("dialysis/shifts")
                dialysisShiftsResponse?.returnObject?.let { returnObject ->
                    val list = returnObject.toMutableList()
                    // Copy of the previous options, used to keep their selection state
                    val shiftsOptionsClone = this.shiftOptions.toList()
                    this.shiftOptions.clear()

                    // If there was no earlier "All Shifts" entry, it is rebuilt unselected.
                    val isAllSelected = shiftsOptionsClone.firstOrNull { it.id == "111" }?.isSelected == true

                    addSelectAllItem(isAllSelected)
                    for (shift in list) {
                        // Shifts missing an ID or a name are left out of the options.
                        shift.id?.let { id ->
                            shift.shiftName?.let { name ->
                                shiftOptions.add(
                                    ShiftFilterItem(
                                        id = id,
                                        name = name,
                                        patientsCount = shift.patientCount,
                                        isSelected = shiftsOptionsClone.firstOrNull { it.id == id }?.isSelected == true
                                    )
                                )
                            }
                        }
                    }

                    // Notifies only when the callback reports empty locations and schedule, and
                    // "All Shifts" exists and is unselected; null from a missing entry does not
                    // match false.
                    if (locationsAndScheduleAreEmpty() && isAllShiftsSelected() == false) {
                        val patientFilterSelection = PatientFilterItem().apply {
                            isSelected = shiftOptions.any { it.isSelected }
                            title = getFilterTitle()
                            // Type 3 matches index 3 of patient_list_filters used for the default
                            // title.
                            type = 3
                        }
                        updateSelectedFilter(patientFilterSelection, 3)
                    }
                }
                return@map dialysisShiftsResponse
            }
    }

    fun updateShiftOptions(list: List<ShiftFilterItem>?){
        // A null list leaves all options unchanged. Otherwise each option, including "All Shifts",
        // is selected only if its ID appears in the list, and order is preserved.
        if(list != null) {
            val selectedItem = this.shiftOptions.map {
                if(list.any { selected -> selected.id == it.id }){
                    it.copy(isSelected = true)
                } else {
                    it.copy(isSelected = false)
                }
            }
            this.shiftOptions.clear()
            this.shiftOptions.addAll(selectedItem)
        }
    }
}
