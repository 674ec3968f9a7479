/*
 * Drives a patient list screen that combines paged loading, a debounced search and five filter
 * chips (physician, location, schedule, shift, refine options). onViewCreated loads providers,
 * then locations, then shifts in sequence, and starts the first patient load only once a location
 * is selected and a schedule exists. Each filter change updates the matching
 * ProvidersFilterPresenter, LocationFilterPresenter or ShiftsFilterPresenter, rewrites the chip at
 * a fixed index in filterItems, and usually calls callGetPatientsApiOnFilterSelection to restart
 * at page 1. loadPatients builds a PatientsListRequest from that shared state, and
 * handlePatientsResponse advances currentPage. Scrolling then fetches further pages until
 * currentPage exceeds pageCount.
 */
package com.drarato.compass.ui.home.patients.presenter

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.PatientsListRequest
import com.drarato.compass.network.response.locations.LocationsResponse
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.network.response.patientlist.PatientsListResponse
import com.drarato.compass.network.response.provider.ProviderReturnObject
import com.drarato.compass.network.response.provider.ProvidersResponse
import com.drarato.compass.network.response.shifts.DialysisShiftsResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.filter.FilterDialog
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.data.loaders.DialysisShiftsLoader
import com.drarato.compass.ui.data.loaders.PatientsListLoader
import com.drarato.compass.ui.data.loaders.ProvidersLoader
import com.drarato.compass.ui.locations.view.PatientFilterView
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.Logger
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Also acts as its own RequestPresenter.Listener, so failed calls come back through retryRequest
 * keyed by the endpoint constants in the companion object.
 */
class PatientListPresenter(
    context: Context?,
    private val view: PatientFilterView,
    private val patientsListUseCase: PatientsListLoader,
    providersUseCase: ProvidersLoader,
    dialysisShiftsUseCase: DialysisShiftsLoader,
    private val locationSettingsUseCase: PreselectedLocationUseCase,
    pageLoadTracker: PageTracker,
    private val appCache: AppSession,
    private val refineFiltersListener: PatientsLoadListener,
    private val rxSchedulersUtils: SchedulerTransformers,
    private val analyticsUtil: AnalyticsTracker,
    private val stringResourceProvider: StringProvider
) : RequestPresenter(context, pageLoadTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * Page size sent with each patient request; resetPagination sets it to 20, and loadPatients
     * keeps it for load-more calls.
     */
    private var pageSize = 0
    /**
     * The current patient-page request, kept so that loadPatients can drop it before starting
     * another.
     */
    private var listSubscription: Disposable? = null
    /**
     * The current shifts request, dropped by getDialysisShifts before it starts a new one.
     */
    private var shiftsDisposable: Disposable? = null
    /**
     * Captured in requestPatients from the first key of scheduleSelectionMap, or "0" when that map
     * is empty.
     */
    private var scheduleId: String? = null
    /**
     * True when fetched items are appended to patientItems, false when they replace them; it also
     * decides whether pageSize or initialPageSize is used.
     */
    private var isLoadMore = false
    private var initialPageSize = 0
    /**
     * Remembered so that retryRequest can repeat loadLocations with the same flag.
     */
    private var isCompNote = false
    /**
     * Set by onUnsignedNoteSelected and applied only when a LocationsResponse arrives in
     * onViewCreated.
     */
    private var incompleteNotesLocationId: String? = null
    /**
     * Set when a page request subscribes and cleared when it terminates; loadMoreIfNeeded reads it
     * so scrolling cannot start overlapping page requests.
     */
    @Volatile
    private var isLoadInProgress = false
    private var onFilterItemChanged: FilterDialog.FilterDialogListener? = null
    /**
     * Set once currentPage passes pageCount and reset by callGetPatientsApiOnFilterSelection, so
     * it blocks further scroll loads until the filters are reset.
     */
    @Volatile
    private var allItemsLoaded = false
    /**
     * Maps refine filter id to label. Its keys become the refineOptions of the request, and the
     * map is seeded from the cached preferences.
     */
    private val refineFilterMap: HashMap<String, String> = LinkedHashMap()
    /**
     * Items from every page loaded so far; showPatients always receives a copy of it.
     */
    private val patientItems = mutableListOf<ListItem>()
    /**
     * One-based page to request next; handlePatientsResponse increments it after each successful
     * response.
     */
    private var currentPage = 1
    private var pageCount = 1
    private var modalityTypeIds: List<String> = ArrayList()
    private var refineOptions: List<String> = ArrayList()
    /**
     * Keyed "0" or "1" by onFilterSelected; only its emptiness gates the shift and patient loads.
     */
    private val selectedSchedule: MutableMap<String, String> = LinkedHashMap()
    /**
     * One chip per entry of R.array.patient_list_filters, where the list index is the chip's
     * position. The companion constants and the literal indices 1 (location) and 3 (shift) address
     * it.
     */
    private val filterItems = mutableListOf<PatientFilterItem>()
    private var searchQuery = ""
    /**
     * Schedule id mapped to label; its first key becomes scheduleId, and key "0" counts as "all
     * schedules" in updateFilterSelection.
     */
    private val scheduleSelectionMap: HashMap<String, String> = LinkedHashMap()
    /**
     * Callback passed to the filter handlers; it replaces the chip at the given index and
     * re-renders. An index outside filterItems throws.
     */
    private val filtersUpdate: (PatientFilterItem, Int) -> Unit = { patientFilterItem, index ->
        filterItems[index] = patientFilterItem
        view.showItems(filterItems)
    }

    init {
        // Both schedule maps start at "0" (all schedules), so the first request sends scheduleID
        // "0".
        scheduleSelectionMap["0"] = "All Schedules"
        selectedSchedule["0"] = "All Schedules"
        // The !! throws if the session has no stored preferences.
        refineFilterMap.putAll(appCache.getPreferences()!!)

        // Each chip's type is its position in the string array, so reordering that array moves
        // every index-based lookup.
        val filterTitles = stringResourceProvider.getStringArray(R.array.patient_list_filters)
        filterItems.clear()
        filterTitles.forEachIndexed { index, title ->
            filterItems.add(PatientFilterItem(title = title, type = index))
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so the three handlers do
     * not exist yet while init runs; init must not touch them.
     */
    private val filterShiftsHandler =
        ShiftsFilterPresenter(
            dialysisShiftsUseCase,
            pageLoadTracker,
            stringResourceProvider,
            this.rxSchedulersUtils.applySingleSchedulers()
        )

    private val filterProvidersHandler =
        ProvidersFilterPresenter(
            providersUseCase,
            pageLoadTracker,
            stringResourceProvider,
            this.rxSchedulersUtils.applySingleSchedulers()
        )

    private val filterLocationsHandler =
        LocationFilterPresenter(
            locationSettingsUseCase,
            pageLoadTracker,
            stringResourceProvider,
            this.rxSchedulersUtils.applySingleSchedulers(),
            appCache
        )

    /**
     * Reads the string array fresh each time; updateFilterSelection uses it to restore a chip's
     * default title.
     */
    private fun getFilterTitles(): Array<String> {
        return stringResourceProvider.getStringArray(R.array.patient_list_filters)
    }

    private fun resetPagination() {
        currentPage = 1
        pageCount = 1
        // After a reset, the load-more branch of loadPatients keeps this 20 as the page size.
        pageSize = 20
    }

    /**
     * Clears the stored query, shows the empty state and reloads from page 1.
     */
    private fun clearSearchQuery() {
        searchQuery = ""
        view.showEmptyState()
        callGetPatientsApiOnFilterSelection()
    }

    /**
     * Full restart. It clears the chips, resets paging, empties the list and the count, then
     * requests page 1 with loadMore true and 20 items per page, so the first page is appended to
     * an empty list.
     */
    fun callGetPatientsApiOnFilterSelection() {
        view.clearFilters()
        resetPagination()
        allItemsLoaded = false
        patientItems.clear()
        view.showCount(0)
        view.showPatients(ArrayList())

        requestPatients(modalityTypeIds, true, 0)
    }

    private fun loadPatients() {
        // Example: with pageCount 3, the third success leaves currentPage at 4, so the next call
        // stops here and marks everything loaded. The initial pageCount of 1 always lets the first
        // page through.
        if (currentPage > pageCount) {
            allItemsLoaded = true
            Logger.info(
                TAG,
                "ALL ITEMS LOADED, " + String.format("current page size %s, pageCount %s", currentPage, pageCount)
            )
            return
        }

        // Nothing is requested when checkNetwork returns true.
        if (checkNetwork(view)) return

        // Drops the previous page request from disposables and the request queue so that its
        // response cannot be applied after the new one.
        val previousSubscription = listSubscription
        if (previousSubscription != null && disposables.size() > 0) {
            disposables.remove(previousSubscription)
            removeFromRequestQueue(PATIENT_LIST_ENDPOINT)
        }

        val request = createPatientsRequest()

        // Load more with pageSize 20 gives 20, and load more with pageSize 0 gives 20; otherwise
        // the caller's initialPageSize is used.
        pageSize =
            if (isLoadMore) (if (pageSize == 0) 20 else pageSize) else initialPageSize

        // Parameters are set on the loader object, not passed to loadPatients().
        patientsListUseCase.requestValues = PatientsListLoader.PatientsListParams(currentPage, pageSize, request)
        val disposable = patientsListUseCase.loadPatients()
            .compose(rxSchedulersUtils.applySingleSchedulers())
            .doOnSubscribe {
                // The endpoint is queued on subscribe and removed on success, so a failed call
                // stays queued for handleError.
                isLoadInProgress = true
                view.showProgress()
                addToRequestQueue(PATIENT_LIST_ENDPOINT)
            }
            .doOnTerminate {
                isLoadInProgress = false
                view.hideProgress()
                view.dismissDialog()
            }
            .subscribeBy(
                onError = { error ->
                    handleError(PATIENT_LIST_ENDPOINT, error)
                    if (error is RetrofitException && patientItems.isNotEmpty()) {
                        view.showCount(0)
                        DataUtils.getErrorMessage(error)?.let { view.showPatientsError(it) }
                    }
                },
                onSuccess = { response ->
                    removeFromRequestQueue(PATIENT_LIST_ENDPOINT)
                    handlePatientsResponse(response)
                }
            )
        listSubscription = disposable

        disposables.add(disposable)
    }

    /**
     * Persists the clinic id, marks the location in its handler, refreshes chip 1 and reloads from
     * page 1.
     */
    fun setSelectedLocation(selectedFilter: LocationFilterItem) {
        appCache.setCurrentLocationId(selectedFilter.clinicId)

        filterLocationsHandler.selectLocation(selectedFilter.id.toString())
        updateLocationFilterItem()
        view.showItems(filterItems)

        callGetPatientsApiOnFilterSelection()
    }

    fun onFilterSelected(location: String, schedule: String, shift: String) {
        // Example: shift "3" gives key "1", stores the schedule under "1" and adds shift "3"
        // labelled "Shift 3"; ALL_SHIFTS_KEY gives key "0". No patient reload happens here.
        val key = if (shift == ALL_SHIFTS_KEY) "0" else "1"

        filterLocationsHandler.selectLocation(location)
        selectedSchedule[key] = schedule

        // The schedule chip changes only for a specific schedule; "All Schedules" leaves it as it
        // is.
        if (schedule != "All Schedules") {
            val selectionMap = mapOf(key to schedule)
            updateFilterSelection(SCHEDULE_FILTER_INDEX, selectionMap)
        }

        if (shift != ALL_SHIFTS_KEY) {
            filterShiftsHandler.addSelectedShift(shift, "Shift $shift")
            filterShiftsHandler.resetToAllShifts()

            updateShiftFilterItem()
        }

        view.showItems(filterItems)
    }

    /**
     * The location id is kept until locations load in onViewCreated, while the refine selection is
     * replaced right away.
     */
    fun onUnsignedNoteSelected(locationId: String) {
        incompleteNotesLocationId = locationId

        // Set the refine selected map ("5" is the filter ID of the item "Unsigned Notes")
        val refineFilterMap = mapOf("5" to stringResourceProvider.getString(R.string.filter_refine_unsigned_note))
        updateFilterSelection(REFINE_FILTER_INDEX, refineFilterMap)
    }

    fun showFilterItems() {
        view.showFilteredItems(filterItems.toList())
    }

    /**
     * A non-empty input clears the stored query, reloads and returns false. An empty input clears
     * and reloads only when a query was stored, then returns true.
     */
    fun onSearchQueryChanged(newQuery: String): Boolean {
        if (newQuery.isNotEmpty()) {
            clearSearchQuery()
            return false
        }

        if (searchQuery.isNotEmpty() && newQuery.isEmpty() && newQuery != searchQuery) {
            clearSearchQuery()
        }

        return true
    }

    fun hasLocationSelected(): Boolean {
        return filterLocationsHandler.hasSelectedLocation()
    }

    fun getLocationFilters(): List<LocationFilterItem> {
        return filterLocationsHandler.filterItems
    }

    fun getAvailableLocations(): List<LocationFilterItem> = filterLocationsHandler.filterItems

    fun getProviderIds(): List<String> {
        // Example: with 5 providers listed and 4 selected, 4 == 5 - 1, so no provider ids are sent
        // and the request is not filtered by provider.
        return if (filterProvidersHandler.providersFilterMap.size == filterProvidersHandler.providerFilterList.size - 1) {
            // All providers are selected, so no need to filter by provider.
            listOf()
        } else {
            ArrayList(filterProvidersHandler.providersFilterMap.keys)
        }
    }

    fun getSelectedProviders(): Map<String, String> {
        return filterProvidersHandler.providersFilterMap.toMap()
    }

    fun getProviders(): List<ProviderReturnObject> {
        return filterProvidersHandler.providerFilterList
    }

    /**
     * Returns the live map rather than a copy, so callers' changes affect later requests.
     */
    fun getRefineFilterMap(): HashMap<String, String> {
        return refineFilterMap
    }

    /**
     * Also returns the live map rather than a copy.
     */
    fun getRefineScheduleMap(): HashMap<String, String> {
        return scheduleSelectionMap
    }

    fun getShiftFilterItems(): List<ShiftFilterItem> {
        return filterShiftsHandler.shiftOptions
    }

    fun setModalityTypeIds(modalityTypeIds: List<String>) {
        this.modalityTypeIds = modalityTypeIds
    }

    /**
     * Replaces the shift options, refreshes chip 3 and reloads from page 1.
     */
    fun setShiftFilters(shifts: List<ShiftFilterItem>?) {
        filterShiftsHandler.updateShiftOptions(shifts)
        updateShiftFilterItem()
        view.showItems(filterItems)
        callGetPatientsApiOnFilterSelection()
    }

    fun setFiltersUpdate(onFilterItemChanged: FilterDialog.FilterDialogListener?) {
        this.onFilterItemChanged = onFilterItemChanged
    }

    fun removeRefineFilter(filterName: String?) {
        // Removes at most one entry whose label equals filterName, then persists the map;
        // refineFiltersListener is not notified and nothing reloads.
        refineFilterMap.values.remove(filterName)
        appCache.setPreferences(refineFilterMap)
    }

    /**
     * Updates the selected chip and its state, then restarts the list at page 1.
     */
    fun applyFilterSelection(selectedFilterMap: Map<String, String>, filterIndex: Int) {
        updateFilterSelection(filterIndex, selectedFilterMap)
        callGetPatientsApiOnFilterSelection()
    }

    /**
     * Refine keys and the schedule id are captured now; for example scheduleSelectionMap {"2" to
     * "Tue"} sends scheduleID "2". The session's selected patient id is then set to "".
     */
    fun requestPatients(modalityTypeIds: List<String>, loadMore: Boolean, pageSize: Int) {
        this.modalityTypeIds = modalityTypeIds
        refineOptions = getRefineFilterKeys()
        scheduleId = if (scheduleSelectionMap.isEmpty()) {
            "0"
        } else {
            scheduleSelectionMap.keys.first()
        }

        isLoadMore = loadMore
        initialPageSize = pageSize
        loadPatients()
        appCache.setSelectedPatientId("")
    }

    /**
     * A patient-list retry resumes at the current page with the current parameters and does not
     * reset paging.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            PROVIDERS_ENDPOINT -> loadProviders()
            LOCATIONS_ENDPOINT -> loadLocations(isCompNote)
            PATIENT_LIST_ENDPOINT -> loadPatients()
            DIALYSIS_SHIFT_ENDPOINT -> getDialysisShifts()
        }
    }

    fun loadProviders() {
        if (checkNetwork(view)) return

        // Progress is hidden and the dialog dismissed only on success; failures go to
        // handleFailure and handleError.
        disposables.add(
            filterProvidersHandler.fetchProviders(filtersUpdate)
                .compose(rxSchedulersUtils.applySingleSchedulers())
                .doOnSubscribe {
                    view.showProgress()
                }
                .subscribe({
                    view.hideLoading()
                    view.dismissDialog()
                }, {
                    val throwable = it as Throwable
                    handleFailure(throwable)
                    handleError(PROVIDERS_ENDPOINT, throwable)
                })
        )
    }

    fun loadLocations(isCompNote: Boolean) {
        // Stored before the network check so that a retry uses the same flag even when this call
        // returns early.
        this.isCompNote = isCompNote

        if (checkNetwork(view)) return

        disposables.add(
            filterLocationsHandler.loadLocations(isCompNote, {
                // Receives the loaded locations from the handler and passes them to the view.
                view.showLocations(it)
            }, filtersUpdate).doOnSubscribe {
                view.showProgress()
            }.compose(rxSchedulersUtils.applySingleSchedulers())
                .subscribe({
                    view.hideProgress()
                }, {
                    view.hideProgress()
                    if (it is RetrofitException) {
                        Logger.logException(TAG, it)
                        view.showError(DataUtils.getErrorMessage(it))
                    }
                    handleError(LOCATIONS_ENDPOINT, it)
                })
        )
    }

    fun getDialysisShifts() {
        // Don't make the request whether locations have not been loaded (if we don't have locations
        // we can't get the shifts).
        if (checkNetwork(view) || filterLocationsHandler.locationNames.isEmpty()) {
            return
        }

        // Drops any earlier shifts request so that only the latest result updates the shift
        // options.
        shiftsDisposable?.let { disposables.remove(it) }

        val disposable = filterShiftsHandler.fetchShifts(getShiftsListRequest(), {
            // The handler receives this condition: a location is selected and selectedSchedule is
            // not empty.
            filterLocationsHandler.hasSelectedLocation() && selectedSchedule.isNotEmpty()
        }, filtersUpdate)
            .compose(rxSchedulersUtils.applySingleSchedulers())
            .doOnTerminate {
                view.hideProgress()
                view.dismissDialog()
            }
            .subscribeBy(
                onError = {
                    if (it is RetrofitException) {
                        view.showError(DataUtils.getErrorMessage(it))
                    }
                    handleError(DIALYSIS_SHIFT_ENDPOINT, it)
                },
                onSuccess = {
                    view.showShiftFilters(filterShiftsHandler.shiftOptions.toList())
                }
            )
        shiftsDisposable = disposable

        disposables.add(disposable)
    }

    /**
     * Dispatches on the chip index: the physician and schedule chips get new labels, while the
     * refine selection only updates its map and listener. The view is re-rendered in every case.
     */
    private fun updateFilterSelection(filterIndex: Int, selectedFilterMap: Map<String, String>) {
        val filterTitles = getFilterTitles()
        print("content $filterItems")

        when (filterIndex) {

            ATTENDING_PHYSICIAN_FILTER_INDEX -> {
                filterProvidersHandler.updateSelectedProviderMap(selectedFilterMap)
                val title = stringResourceProvider.getString(R.string.attending_physician)
                val selectedFilterName = filterTitles[filterIndex]
                // Uses the same "all but one" count as getProviderIds to treat the selection as
                // all physicians.
                val isNonePhysicianSelected =
                    selectedFilterMap.size == filterProvidersHandler.providerFilterList.size - 1

                updateFilterLabel(
                    selectedFilterMap,
                    ATTENDING_PHYSICIAN_FILTER_INDEX,
                    title,
                    selectedFilterName,
                    isNonePhysicianSelected)
            }

            REFINE_FILTER_INDEX -> {
                updateRefineFilterMap(selectedFilterMap)
            }

            SCHEDULE_FILTER_INDEX -> {
                updateScheduleFilterMap(selectedFilterMap)
                val title = stringResourceProvider.getString(R.string.schedule)

                updateFilterLabel(
                    selectedFilterMap,
                    SCHEDULE_FILTER_INDEX,
                    title,
                    filterTitles[filterIndex],
                    selectedFilterMap.containsKey("0"))
            }
        }

        view.showItems(filterItems)
    }

    private fun updateFilterLabel(
        selectedFilterMap: Map<String, String>,
        filterItemIndex: Int,
        filterShortTitle: String,
        selectedFilterName: String,
        isAllItemsSelected: Boolean
    ) {
        // Example: two picks give "<title> (2)", one pick gives that pick's label, and no picks or
        // all picks restore the default title from the array.
        val filterName = if (selectedFilterMap.isNotEmpty() && !isAllItemsSelected) {

            if (selectedFilterMap.size > 1) {
                "$filterShortTitle (${selectedFilterMap.size})"
            } else {
                selectedFilterMap.values.first()
            }
        } else {
            selectedFilterName
        }

        val filterItem = filterItems[filterItemIndex]
        filterItem.isSelected = selectedFilterMap.isNotEmpty() && !isAllItemsSelected
        filterItem.title = filterName
    }

    private fun updateLocationFilterItem() {
        val selectedLocation = filterLocationsHandler.selectedLocation
        // Chip 1 is the location chip; its title stays unchanged when no location is selected.
        val filterItem = filterItems[1]
        filterItem.isSelected = selectedLocation?.isSelected ?: false
        if (selectedLocation != null) {
            filterItem.title = selectedLocation.name
        }
    }

    private fun updateShiftFilterItem() {
        val selectedShiftsLabel = filterShiftsHandler.getFilterTitle()
        // Chip 3 is the shift chip; its title always comes from the shift handler.
        val filterItem = filterItems[3]
        // Selected only when some shift is chosen and the "all shifts" option is not
        val isShiftSelected = filterShiftsHandler.shiftOptions.any { it.isSelected } &&
            filterShiftsHandler.getSelectedShift()?.isSelected == false
        filterItem.isSelected = isShiftSelected
        filterItem.title = selectedShiftsLabel
    }

    /**
     * Optional parts are set only when non-empty, and the schedule id is always sent. The search
     * text loses leading and trailing characters at or below a space, that is spaces and control
     * characters.
     */
    private fun createPatientsRequest(): PatientsListRequest {
        val patientRequestBuilder = PatientsListRequest.Builder()
        val selectedLocation = filterLocationsHandler.selectedLocation
        if (selectedLocation != null) {
            patientRequestBuilder.locationIDs(listOf(selectedLocation.clinicId))
        }
        val providerIds = getProviderIds()
        if (providerIds.isNotEmpty()) {
            patientRequestBuilder.providersIDs(providerIds)
        }
        if (filterShiftsHandler.getSelectedShiftIds().isNotEmpty()) {
            patientRequestBuilder.shiftIDs(filterShiftsHandler.getSelectedShiftIds())
        }
        if (refineOptions.isNotEmpty()) {
            patientRequestBuilder.refineOptions(refineOptions)
        }
        patientRequestBuilder.scheduleID(scheduleId)
        if (searchQuery.isNotEmpty()) {
            patientRequestBuilder.searchQuery(searchQuery.trim { it <= ' ' })
        }
        patientRequestBuilder.modalityTypeIDs(modalityTypeIds)
        return patientRequestBuilder.build()
    }

    /**
     * Same as createPatientsRequest except that shift ids are never added.
     */
    private fun getShiftsListRequest(): PatientsListRequest {
        val patientRequestBuilder = PatientsListRequest.Builder()
        val selectedLocation = filterLocationsHandler.selectedLocation
        if (selectedLocation != null) {
            patientRequestBuilder.locationIDs(listOf(selectedLocation.clinicId))
        }
        val providerIds = getProviderIds()
        if (providerIds.isNotEmpty()) {
            patientRequestBuilder.providersIDs(providerIds)
        }
        if (refineOptions.isNotEmpty()) {
            patientRequestBuilder.refineOptions(refineOptions)
        }
        patientRequestBuilder.scheduleID(scheduleId)
        if (searchQuery.isNotEmpty()) {
            patientRequestBuilder.searchQuery(searchQuery.trim { it <= ' ' })
        }
        patientRequestBuilder.modalityTypeIDs(modalityTypeIds)
        return patientRequestBuilder.build()
    }

    private fun updateIncompleteNotesLocationFilter(locationId: String) {
        filterLocationsHandler.selectLocation(locationId)
        updateLocationFilterItem()
        // Persists the selected location's clinic id, which is null when no location matched.
        appCache.setCurrentLocationId(filterLocationsHandler.selectedLocation?.clinicId)
    }

    /**
     * Replaces the whole selection rather than merging, persists it and passes it to refineFiltersListener.
     */
    private fun updateRefineFilterMap(selectedFilterMap: Map<String, String>) {
        // Clearing before copying means the argument must not be refineFilterMap itself, which is
        // why onViewCreated passes a copy.
        refineFilterMap.clear()
        refineFilterMap.putAll(selectedFilterMap)
        appCache.setPreferences(selectedFilterMap)
        refineFiltersListener.onRefineFiltersChanged(selectedFilterMap)
    }

    /**
     * Replaces the selection; the first key becomes scheduleId on the next requestPatients.
     */
    private fun updateScheduleFilterMap(selectedFilterMap: Map<String, String>) {
        scheduleSelectionMap.clear()
        scheduleSelectionMap.putAll(selectedFilterMap)
    }

    private fun getRefineFilterKeys(): List<String> {
        // Always returns a new list, which requestPatients stores as refineOptions.
        return if (refineFilterMap.size > 0) ArrayList(refineFilterMap.keys) else ArrayList()
    }

    private fun handlePatientsResponse(response: PatientsListResponse?) {
        // A null response or returnObject changes nothing, and the page is not advanced.
        val returnObject = response?.returnObject ?: return
        currentPage++
        pageCount = returnObject.pageCount ?: 1

        // When listItems is null the page still advances but the list is left as it is.
        val items = returnObject.listItems?.toMutableList() ?: return

        if (isLoadMore) {
            patientItems.addAll(items)
        } else {
            patientItems.clear()
            patientItems.addAll(items)
        }

        view.showPatients(patientItems.toMutableList())
        view.showCount(response.returnObject?.totalCount ?: 0)
        if (!isLoadMore) {
            view.showLoading()
        }
    }

    /**
     * Shows the server message only for RetrofitException, but always logs the throwable.
     */
    private fun handleFailure(throwable: Throwable) {
        if (throwable is RetrofitException) {
            view.showError(DataUtils.getErrorMessage(throwable))
        }

        Logger.info(TAG, throwable.toString())
    }

    /**
     * Emits a query only after one second without typing, drops repeats of the last value, and
     * delivers on the main thread because applySearchQuery updates the view.
     */
    private fun createSearchTransformer(): ObservableTransformer<String, String> =
        ObservableTransformer { observable ->
            observable
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
        }

    fun subscribeSearch(searchObservable: Observable<String>) {
        disposables.add(searchObservable.compose(createSearchTransformer())
            .subscribe { query ->
                query?.let {
                    applySearchQuery(query)
                }
            })
    }

    private fun applySearchQuery(query: String) {
        // The result of this check is not used
        (query as java.lang.String).contentEquals("crashlyticsTestCrash")
        // Only a changed query is logged to Crashlytics and analytics and restarts the list from
        // page 1.
        if (query != searchQuery) {
            searchQuery = query

            CrashlyticsLogger.logSectionEvent(
                "patients",
                "patient_list",
                "button",
                stringResourceProvider.getString(R.string.search)
            )
            val eventLabel = analyticsUtil.sanitizeName(stringResourceProvider.getString(R.string.search))
            // The analytics event is sent only when sanitizeName returns a label.
            if (eventLabel != null) {
                analyticsUtil.logEvent("patient_list", "patient_list", "button", eventLabel)
            }

            callGetPatientsApiOnFilterSelection()
        }
    }

    fun loadMoreIfNeeded(
        dy: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
        firstVisibleItem: Int
    ) {

        // Only downward scrolls (dy > 0) can trigger a load.
        if (dy <= 0) {
            return
        }

        // Check if we've already loaded all the items in the list
        if (isLoadInProgress || allItemsLoaded) {
            return
        }

        // Example: 10 visible items starting at index 15 with 25 in total gives 25 >= 25, so the
        // next page is requested.
        if (hasReachedPageCount(visibleItemCount, firstVisibleItem, totalItemCount)) {
            requestPatients(modalityTypeIds, true, 0)
        }
    }

    private fun hasReachedPageCount(
        visibleItemCount: Int,
        firstVisibleItem: Int,
        totalItemCount: Int,
    ) = (visibleItemCount + firstVisibleItem) >= totalItemCount

    fun onViewCreated() {
        // Re-applies the cached refine filters so refineFiltersListener and the cache start in step.
        updateRefineFilterMap(LinkedHashMap(refineFilterMap))

        // The preselected-location loader gets the current user's id before locations are fetched.
        locationSettingsUseCase.requestValues =
            PreselectedLocationUseCase.PreselectedLocationParams(AppSession.getInstance().userId)

        // Deferring builds the shifts request only at subscription time, which concat delays until
        // locations have been handled.
        val shiftsSingle = Single.defer {
            // need to make sure we are calling getShiftsListRequest() after we have the locations
            // loaded so we have the proper location value
            filterShiftsHandler.fetchShifts(
                getShiftsListRequest(),
                { filterLocationsHandler.hasSelectedLocation() && selectedSchedule.isNotEmpty() },
                filtersUpdate
            )
        }

        disposables.add(
            Single.concat(
                filterProvidersHandler.fetchProviders(filtersUpdate),
                filterLocationsHandler.loadLocations(isCompNote, {
                    view.showLocations(it)
                }, filtersUpdate),
                shiftsSingle
            )
                .doOnSubscribe {
                    view.showProgress()
                    view.hideEmptyState()
                }
                .subscribeBy(
                    onError = {
                        view.hideProgress()
                        view.dismissDialog()

                        if (it is RetrofitException) {
                            Logger.logException(TAG, it)
                            view.showError(DataUtils.getErrorMessage(it))
                        }
                    },
                    onNext = {
                        when (it) {
                            is ProvidersResponse -> {
                                view.hideLoading()
                            }
                            is LocationsResponse -> {
                                // A pending unsigned-notes location is applied only after the list
                                // of locations exists.
                                incompleteNotesLocationId?.let { locationId ->
                                    updateIncompleteNotesLocationFilter(locationId)
                                }
                            }
                            is DialysisShiftsResponse -> {
                                // The first patient load waits for this point, when a location is
                                // selected and a schedule exists.
                                if (filterLocationsHandler.hasSelectedLocation() && selectedSchedule.isNotEmpty()) {
                                    callGetPatientsApiOnFilterSelection()
                                }

                                view.showShiftFilters(filterShiftsHandler.shiftOptions.toList())
                            }
                        }
                    }
                )
        )
    }

    companion object {
        private val TAG = PatientListPresenter::class.java.name

        /**
         * The endpoint strings are keys for the request queue, handleError and retryRequest, so
         * they must match in every call.
         */
        private const val PROVIDERS_ENDPOINT = "provider/getall"
        private const val LOCATIONS_ENDPOINT = "usersetting/locations/{providerMasterID}"
        private const val PATIENT_LIST_ENDPOINT = "roundingpatients/patientlist/{currentPage}/{pageSize}"
        private const val DIALYSIS_SHIFT_ENDPOINT = "dialysis/shifts"

        /**
         * Shift value that onFilterSelected treats as "all shifts".
         */
        private const val ALL_SHIFTS_KEY = "11"

        /**
         * Positions of these chips in R.array.patient_list_filters and in filterItems.
         */
        private const val ATTENDING_PHYSICIAN_FILTER_INDEX = 0
        private const val SCHEDULE_FILTER_INDEX = 2
        private const val REFINE_FILTER_INDEX = 4
    }
}
