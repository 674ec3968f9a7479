package com.drarato.compass.ui.home.patients.presenter

import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RequestQueue
import com.drarato.compass.network.response.provider.ProviderReturnObject
import com.drarato.compass.network.response.provider.ProvidersResponse
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.data.loaders.ProvidersLoader
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer

/**
 * ProvidersFilterPresenter is responsible for fetching and managing provider data in the filter UI.
 * It interacts with the `ProvidersLoader` use case to retrieve provider data, processes the response,
 * and updates the filter list accordingly.
 *
 * @property providersUseCase Use case for fetching provider data.
 * @property pageLoadTracker Tracker registered with the request queue while a request is running.
 * @property stringResourceProvider Provides localized string resources.
 * @property providersSingleTransformer Transformer composed onto the provider request.
 */
class ProvidersFilterPresenter(
    private val providersUseCase: ProvidersLoader,
    private val pageLoadTracker: PageTracker,
    private val stringResourceProvider: StringProvider,
    private val providersSingleTransformer: SingleTransformer<ProvidersResponse, ProvidersResponse>
) {
    /**
     * Indicates whether a provider filter is selected.
     */
    private var selected: Boolean = false
    private var selectedProviderTitle: String = ""
    /**
     * LinkedHashMap keeps insertion order, so the single-selection title is the first name added.
     */
    val providersFilterMap: MutableMap<String, String> = LinkedHashMap()
    val providerFilterList: MutableList<ProviderReturnObject> = ArrayList()

    /**
     * Indicates whether a provider filter is selected.
     */
    fun isSelected(): Boolean {
        return selected
    }

    /**
     * Returns the currently selected provider filter title.
     */
    fun getSelectedProviderTitle(): String {
        return selectedProviderTitle
    }

    /**
     * Updates the selection state and title of the provider filter.
     *
     * @param selectedFilterMap A map containing provider IDs as keys and their names as values.
     * @param filterGroupName The name of the filter group.
     * @param defaultFilterTitle The title used when no provider or all providers are selected.
     * @param allItemsAreSelected Boolean indicating if all provider options are selected.
     */
    private fun updateFilterList(
        selectedFilterMap: MutableMap<String, String>,
        filterGroupName: String,
        defaultFilterTitle: String,
        allItemsAreSelected: Boolean
    ) {
        // Title rules: no selection or all selected gives the default title. One selection gives
        // that provider's name. Several give the group name with a count; for example, 3
        // selections under "Doctors" give "Doctors (3)".
        var title = defaultFilterTitle

        if (selectedFilterMap.isNotEmpty()) {
            title = if (!allItemsAreSelected) {
                if (selectedFilterMap.size > 1) {
                    String.format("%s (%s)", filterGroupName, selectedFilterMap.size)
                } else {
                    selectedFilterMap.values.iterator().next()
                }
            } else {
                defaultFilterTitle
            }
        }
        // selected is true even when all providers are chosen, although the title then falls back
        // to the default.
        selected = selectedFilterMap.isNotEmpty()
        selectedProviderTitle = title
    }
    private fun addToRequestQueue(endPoint: String) {
        RequestQueue.getInstance().addRequest(endPoint, pageLoadTracker)
    }
    private fun removeFromRequestQueue(endPoint: String) {
        RequestQueue.getInstance().removeRequest(endPoint, pageLoadTracker)
    }

    private fun getDefaultFilterTitles(): Array<String> {
        // Index 0 of this array is the default provider title.
        return stringResourceProvider.getStringArray(R.array.patient_list_filters)
    }

    /**
     * Fetches the list of providers from the API and updates the filter list.
     *
     * @param updateSelectedFilter A callback function to update the selected filter in the UI.
     * @return A Single emitting the provider response.
     */
    fun fetchProviders(updateSelectedFilter: (PatientFilterItem, Int) -> Unit): Single<ProvidersResponse> {
        return providersUseCase.loadProviders()
            .compose(providersSingleTransformer)
            .doOnSubscribe { addToRequestQueue("provider/getall") }
            .doOnDispose { removeFromRequestQueue("provider/getall") }
            .map { providersResponse: ProvidersResponse ->
                removeFromRequestQueue("provider/getall")
                // A null response or null returnObject leaves both collections and the selection
                // untouched; the response is still passed through.
                providersResponse?.returnObject?.let { returnObject ->
                    val providers = returnObject.toMutableList()
                    if (providers.isNotEmpty()) {
                        // Add an 'All' option if providers exist
                        val providerReturnObject = ProviderReturnObject().apply {
                            firstName = "All"
                            this.id = "111"
                        }
                        // The "All" entry sits at index 0, which is why the loops below start at
                        // 1.
                        providers.add(0, providerReturnObject)
                    }
                    for (i in 1 until providers.size) {
                        providers[i].id?.let {
                            providersFilterMap[it] = providers[i].firstName + " " + providers[i].lastName
                        }
                    }
                    val selectedFilterMap = LinkedHashMap<String, String>()
                    // Only items flagged isSelected in the response count, and items without an ID
                    // are skipped. An empty response adds no "All" entry, and this loop does not
                    // run.
                    for (i in 1 until providers.size) {
                        if (providers[i].isSelected) {
                            providers[i].id?.let {
                                selectedFilterMap[it] = providers[i].firstName + " " + providers[i].lastName
                            }
                        }
                    }
                    selectedFilterMap.let {
                        if(it.isNotEmpty()) {
                            updateSelectedProviderMap(it)
                            val titles = getDefaultFilterTitles()
                            // The all-selected check compares against the newly loaded list, less
                            // its "All" entry at index 0.
                            updateFilterList(it, stringResourceProvider.getString(R.string.attending_physician), titles[0],it.size == (providers.size - 1))

                            val patientFilterSelection = PatientFilterItem(
                                isSelected = isSelected(),
                                title = getSelectedProviderTitle(),
                                type = 0
                            )

                            // The UI is notified only when at least one provider is selected,
                            // using type and position 0.
                            updateSelectedFilter(patientFilterSelection, 0)
                        }
                    }
                    // Cleared and refilled last.
                    providerFilterList.clear()
                    providerFilterList.addAll(providers)
                }
                return@map providersResponse
            }
    }
    /**
     * Updates the selected provider map with the user's selected providers.
     *
     * @param selectedFilterMap A map containing provider IDs as keys and their names as values.
     */
    fun updateSelectedProviderMap(selectedFilterMap: Map<String, String>) {
        providersFilterMap.clear()
        providersFilterMap.putAll(selectedFilterMap)
    }
}
