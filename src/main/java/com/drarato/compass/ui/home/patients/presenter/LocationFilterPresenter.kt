package com.drarato.compass.ui.home.patients.presenter

import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RequestQueue
import com.drarato.compass.network.response.locations.LocationsResponse
import com.drarato.compass.network.response.locations.LocationsReturnObject
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer

/**
 * Presenter class that handles location filter operations.
 */
@Suppress("LongParameterList")
class LocationFilterPresenter(
    private val locationSettingsUseCase: PreselectedLocationUseCase,
    private val pageLoadTracker: PageTracker,
    private val stringResourceProvider: StringProvider,
    private val locationSettingsSingleTransformer: SingleTransformer<LocationsResponse, LocationsResponse>,
    private val appCache: AppSession,
) {
    // List to store location filter items
    val filterItems = mutableListOf<LocationFilterItem>()

    // Property to get location names
    val locationNames: List<String>
        get() = filterItems.map { it.name }

    // Property to get selected location
    val selectedLocation: LocationFilterItem?
        get() = filterItems.find { it.isSelected }

    /**
     * Adds a request to the request queue.
     */
    private fun addToRequestQueue(url: String) {
        // The same literal URL key must be used in removeFromRequestQueue, or the entry is never
        // removed.
        RequestQueue.getInstance().addRequest(url, pageLoadTracker)
    }

    /**
     * Removes a request from the request queue.
     */
    private fun removeFromRequestQueue(url: String) {
        // The key must equal the one passed to addToRequestQueue.
        RequestQueue.getInstance().removeRequest(url, pageLoadTracker)
    }

    /**
     * Finds the preselected location in the given list.
     */
    private fun findPreselectedLocation(locationDataList: List<LocationsReturnObject>?): LocationsReturnObject? =
        locationDataList?.firstOrNull { it.isSelected == true }

    /**
     * Converts a list of LocationsReturnObject to a list of LocationFilterItem.
     * Locations without an id, clinic id or name are skipped.
     */
    private fun mapToFilterItems(locationDataList: List<LocationsReturnObject>): List<LocationFilterItem> =
        locationDataList
            .mapNotNull { location ->
                with(NullSafety) {
                    // `return@with null` yields null for a location missing an id, clinic id or
                    // name, and mapNotNull then drops it.
                    LocationFilterItem(
                        id = location.id ?: return@with null,
                        clinicId = location.clinicID ?: return@with null,
                        name = location.locationName ?: return@with null,
                        isSelected = location.isSelected == true,
                        isFavorite = location.isFavorite == true,
                    )
                }
            }

    private fun resetLocationFilterList(filterList: List<LocationFilterItem>) {
        // An empty list leaves the current items in place. This includes a response where every
        // location was skipped by mapping.
        if (filterList.isNotEmpty()) {
            filterItems.clear()

            filterItems.addAll(filterList)
        }
    }

    /**
     * Checks if any location is selected.
     */
    fun hasSelectedLocation(): Boolean = selectedLocation != null

    /**
     * Fetches locations using the locationSettingsUseCase and updates the filter list.
     * @param isComplianceNote Whether only the filter list should be refreshed.
     * @param onNoLocationPreselected Called with the locations when none of them is preselected.
     * @param updateSelectedFilter Called with the location filter item when a location is preselected.
     * @return Single emitting the LocationsResponse.
     */
    fun loadLocations(
        isComplianceNote: Boolean,
        onNoLocationPreselected: (List<LocationsReturnObject>) -> Unit,
        updateSelectedFilter: (PatientFilterItem, Int) -> Unit,
    ): Single<LocationsResponse> {
        // The user id must be set before execute() so the request is built for the current user.
        locationSettingsUseCase.requestValues =
            PreselectedLocationUseCase.PreselectedLocationParams(appCache.getUserId())
        // The queue entry is added on subscribe and removed when the Single succeeds or fails.
        return locationSettingsUseCase
            .execute()
            .doOnSubscribe { addToRequestQueue("usersetting/locations/{providerMasterID}") }
            .doFinally { removeFromRequestQueue("usersetting/locations/{providerMasterID}") }
            .compose(locationSettingsSingleTransformer)
            .map { locationsResponse ->
                locationsResponse?.returnObject?.let { locationDataList ->
                    if (isComplianceNote) {
                        // The compliance note path only refreshes the list; it neither caches
                        // locations nor calls either callback.
                        resetLocationFilterList(mapToFilterItems(locationDataList))
                    } else {
                        findPreselectedLocation(locationDataList)?.let {
                            // Locations are cached only when one of them is preselected.
                            appCache.setLocations(locationDataList)
                            resetLocationFilterList(mapToFilterItems(locationDataList))
                            // This title is used when no kept item is selected. That happens when
                            // the preselected location was dropped for missing fields.
                            val selectedFilterName: String =
                                stringResourceProvider
                                    .getStringArray(R.array.patient_list_filters)
                                    .get(1)
                            updateSelectedFilter(
                                PatientFilterItem(
                                    isSelected = hasSelectedLocation(),
                                    title = selectedLocation?.name ?: selectedFilterName,
                                    type = 1,
                                ),
                                1,
                            )
                        } ?: run {
                            // Without a preselected location, the list is still refreshed before
                            // the callback receives the raw locations.
                            resetLocationFilterList(mapToFilterItems(locationDataList))
                            onNoLocationPreselected(locationDataList)
                        }
                    }
                    // The response is passed through unchanged.
                    locationsResponse
                } ?: locationsResponse
            }
    }

    /**
     * Selects a location based on the given location ID.
     */
    fun selectLocation(locationId: String) {
        // Items are replaced with copies because isSelected is immutable. Ids are compared as
        // text, so 42 matches "42" but not "042". At most the matching items end up selected, and
        // an unknown id deselects all of them.
        filterItems.indices.toList().map { index ->
            filterItems[index] = filterItems[index].copy(isSelected = filterItems[index].id.toString() == locationId)
        }
    }
}
