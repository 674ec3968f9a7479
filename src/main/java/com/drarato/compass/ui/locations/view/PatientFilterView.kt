/*
 * Declares the callbacks a patient filter screen implements so a presenter can drive it. It covers
 * loading indicators, lists of patients, locations, filtered items and shift filters, a count, the
 * empty state, dialog dismissal and errors. It also carries all the members of RequestView.
 */
package com.drarato.compass.ui.locations.view

import com.drarato.compass.network.response.locations.LocationsReturnObject
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem

interface PatientFilterView: RequestView {
    fun showLoading()

    fun hideLoading()

    fun showPatients(patients: List<ListItem>)

    fun showLocations(locations: List<LocationsReturnObject>)

    fun showFilteredItems(patients: List<PatientFilterItem>)

    fun showCount(count: Int)

    fun clearFilters()
    fun showItems(filteredPatients: List<PatientFilterItem>)
    fun showEmptyState()
    fun dismissDialog()
    fun hideEmptyState()
    fun showShiftFilters(shiftFilterItems: List<ShiftFilterItem>)
    fun showError(message: String?)
    fun showPatientsError(error: String)
}
