/*
 * Loads the user's locations through PreselectedLocationUseCase, passes them to LocationsView and
 * remembers which location is selected. fetchLocations stores forceReload, returns early when
 * checkNetwork reports true, sets the use case parameters from the session user id and subscribes.
 * On success it picks showLocations or showSearchResults depending on forceReload and on whether
 * any location is flagged as selected. Every stage of the request uses one endpoint key, so
 * retryRequest can rerun fetchLocations with the last forceReload value after an error has gone
 * through handleError.
 */
package com.drarato.compass.ui.home.patients.presenter

import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.locations.LocationsResponse
import com.drarato.compass.network.response.locations.LocationsReturnObject
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase
import com.drarato.compass.ui.locations.view.LocationsView
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import java.util.HashMap

class LocationsPresenter(
    private val view: LocationsView,
    private val useCase: PreselectedLocationUseCase,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers
):
    RequestPresenter(pageTracker, rxSchedulersUtils), RequestPresenter.Listener {
    companion object {
        private val TAG = LocationsPresenter::class.java.name
    }
    /**
     * Set by callers through setSelectedLocation, or by a non-forced fetch that finds a selected
     * location whose id, clinic ID and name are all non-null; nothing here clears it.
     */
    private var selectedLocation: LocationFilterItem? = null
    /**
     * Kept so that retryRequest repeats the last fetch in the same mode.
     */
    private var forceReload: Boolean = false

    init {
        // fetchLocations composes singleTransformer, so it has to be assigned before the first
        // fetch runs.
        observableTransformer = rxSchedulersUtils.applyObservableSchedulers<Any>()
        singleTransformer = rxSchedulersUtils.applySingleSchedulers<Any>()
    }

    /**
     * Returns the first location whose isSelected is exactly true. A null list, an empty list, or
     * entries with isSelected false or null all give null.
     */
    private fun findSelectedLocation(locations: List<LocationsReturnObject>?): LocationsReturnObject? {
        locations?.let {
            for (location in it) {
                if (location.isSelected == true) {
                    return location
                }
            }
        }
        return null
    }

    fun setSelectedLocation(selectedLocation: LocationFilterItem) {
        this.selectedLocation = selectedLocation
    }

    override fun retryRequest(apiEndPoint: String) {
        // This key must match the one passed to addToRequestQueue and removeFromRequestQueue below, or
        // retries are ignored.
        if(apiEndPoint == "usersetting/locations/{providerMasterID}") {
            fetchLocations(forceReload)
        }
    }

    fun fetchLocations(forceReload: Boolean) {
        this.forceReload = forceReload
        // Returns before showing progress or touching the use case.
        if(checkNetwork(view)) return
        // The parameters are rebuilt on each call from the current session user id.
        useCase.requestValues = PreselectedLocationUseCase.PreselectedLocationParams(AppSession.getInstance().getUserId())
        disposables.add(
            useCase.execute().compose(singleTransformer)
                .doOnSubscribe {
                    view.showProgress()
                    // Registered on subscription, so the key is queued before the request runs.
                    addToRequestQueue("usersetting/locations/{providerMasterID}")
                }.subscribe(
                    {
                        removeFromRequestQueue("usersetting/locations/{providerMasterID}")
                        if (it != null) {
                            // The cast assumes the use case emits a LocationsResponse.
                            val locations = it as LocationsResponse
                            locations.returnObject?.let {
                                view.hideProgress()
                                // Example: on a non-forced fetch where one location has isSelected
                                // true, that location is stored, the list is saved in AppSession
                                // and showLocations runs. If no location is selected,
                                // showSearchResults gets the list instead. A forced fetch goes
                                // straight to showLocations and changes neither the selection nor
                                // the session.
                                if (!forceReload) {
                                    val location = findSelectedLocation(it)
                                    if (location != null) {
                                        val mutableMap: MutableMap<String?, String?> = HashMap()
                                        mutableMap[location.clinicID] = location.locationName
                                        // Only stored when id, clinic ID and name are all present
                                        NullSafety.ifAllNotNull(location.id, location.clinicID, location.locationName) { values ->
                                            setSelectedLocation(LocationFilterItem(values[0] as Long, values[1] as String, values[2] as String, true))
                                        }
                                        // Only this branch writes the list into AppSession.
                                        with(AppSession.getInstance()) { setLocations(locations.returnObject) }
                                        view.showLocations(locations.returnObject)
                                    } else {
                                        view.showSearchResults(it)
                                    }
                                } else {
                                    view.showLocations(it)
                                }
                            }
                        }
                    },
                    {
                        view.hideProgress()
                        // Only a RetrofitException is logged and shown to the user.
                        if (it is RetrofitException) {
                            Logger.logException(TAG, it)
                            view.showError(DataUtils.getErrorMessage(it))
                        }
                        // Every error reaches handleError under the same key that retryRequest
                        // matches.
                        handleError("usersetting/locations/{providerMasterID}", it)
                    }
                )
        )
    }

    /**
     * Null until a location has been set, by a caller or by a non-forced fetch.
     */
    fun getSelectedLocation(): LocationFilterItem? {
        return selectedLocation
    }
}
