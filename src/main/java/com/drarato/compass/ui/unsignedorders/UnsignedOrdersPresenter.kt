/*
 * Presenter for the unsigned-orders screen. It loads the full order list or a debounced search
 * result into `unsignedOrders`, and every later action works on that list: selection, signing,
 * refusing and updating the bottom bar and banners. Selection state lives on the items themselves,
 * through `isChecked` and `shouldRevealActionMenu`. Each request registers an endpoint key with
 * the base class's request queue, and `retryRequest` uses the same keys to resend sign, refuse or
 * fetch. After a successful sign or refuse, `reloadOrders` fetches or searches again, depending on
 * `searchText`.
 */
package com.drarato.compass.ui.unsignedorders

import android.content.Context
import android.os.Handler
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.RefuseOrdersRequest
import com.drarato.compass.network.request.SearchUnsignedOrdersRequest
import com.drarato.compass.network.response.orders.RefuseOrdersResponse
import com.drarato.compass.network.response.orders.SignOrderResponse
import com.drarato.compass.network.response.orders.UnsignedOrderResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.orders.adapters.UnsignedOrderItem
import com.drarato.compass.ui.orders.adapters.UnsignedOrderMapper
import com.drarato.compass.ui.orders.unsigned.search.RefuseOrdersUseCase
import com.drarato.compass.ui.orders.unsigned.search.SignOrderUseCase
import com.drarato.compass.ui.orders.unsigned.search.UnsignedOrderSearchLoader
import com.drarato.compass.ui.orders.unsigned.search.UnsignedOrderUseCase
import com.drarato.compass.ui.orders.unsigned.view.UnsignedOrdersView
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.WeakNetworkChecker
import com.drarato.compass.util.resources.ContextStringProvider

class UnsignedOrdersPresenter(
    private val view: UnsignedOrdersView,
    context: Context,
    pageTracker: PageTracker,
    private val unsignedOrderUseCase: UnsignedOrderUseCase,
    private val signOrderUseCase: SignOrderUseCase,
    private val refuseOrdersUseCase: RefuseOrdersUseCase,
    private val searchUnsignedOrdersUseCase: UnsignedOrderSearchLoader,
    schedulerTransformers: SchedulerTransformers,
    private val stringResourceProvider: ContextStringProvider,
    private val analyticsUtil: AnalyticsTracker,
    private val networkUtil: WeakNetworkChecker
) : RequestPresenter(context, pageTracker, schedulerTransformers) {

    /**
     * Set true by `enableSelectAll`, and by `toggleSelectAll` when the last page is visible.
     * `setAllSelected` clears it.
     */
    private var selectAll: Boolean = false
    /**
     * Kept so that `retryRequest("order/refuse")` can resend the refusal with the same reason.
     */
    private var refuseReason: Int = 0
    /**
     * Used only to debounce search input. Its pending callbacks are cleared on every text change
     * and in `release`.
     */
    private val handler = Handler()
    /**
     * Decides whether `reloadOrders` fetches the full list or reruns the current search.
     */
    private var searchText: String = ""
    /**
     * Orders sent in the last sign or refuse request. A sign retry resends exactly this list, even
     * if the selection has changed since.
     */
    private var ordersToSign: MutableList<UnsignedOrderItem> = mutableListOf()
    /**
     * Replaced as a whole by each fetch or search response that has a non-null orders list.
     */
    private var unsignedOrders: MutableList<UnsignedOrderItem> = mutableListOf()

    init {
        // The base transformers are typed to `Any`, which is why the subscribers below cast their
        // results to the concrete response types.
        observableTransformer = schedulerTransformers.observableTransformer<Any>()
        singleTransformer = schedulerTransformers.singleTransformer<Any>()
    }

    /**
     * Runs in the fetch and search error paths in addition to the base `handleError(endpoint, t)`,
     * so a `RetrofitException` there reaches both handlers.
     */
    private fun handleError(
        e: RetrofitException
    ) {
        Logger.logException(TAG, e)
        var errorMessage: String? = DataUtils.getErrorMessage(e)
        val signOrders = getSelectedOrders()
        // A null message becomes "", which never matches. When orders are selected and the error
        // is a network error, the list and banner are shown again and the generic failure text
        // replaces the message.
        if (signOrders.isNotEmpty() && isNetworkError(errorMessage.orEmpty())) {
            view.showOrdersAndSignBanner()
            errorMessage = stringResourceProvider.getString(R.string.failed_to_process_order)
        }
        view.showErrorMessage(errorMessage)
    }

    /**
     * The flag decides whether the banner offers sign and refuse. Callers pass
     * `allSelectedValid()`, or true from `enableSelectAll`.
     */
    private fun updateSignButton(shouldShowSignAndRefuseBtn: Boolean) {
        val selectedCount = getSelectedOrders().size
        // One or more selected orders shows the count and whether every selected order was viewed.
        // Zero selected only hides the sign banner.
        if (selectedCount >= 1) {
            view.showSelectedOrdersBanner(selectedCount, shouldShowSignAndRefuseBtn)
        } else {
            view.hideSignBanner()
        }
    }

    private fun isNetworkError(message: String): Boolean {
        // True only when the device reports a connection and the message equals "network_error" in
        // any letter case, for example "Network_Error".
        return networkUtil.isNetworkAvailable() && message.equals("network_error", ignoreCase = true)
    }

    private fun toggleOrderSelection(item: UnsignedOrderItem) {
        // Matching is by id, so the passed item may be a different instance from the list element.
        // With no match nothing changes here, but the rest still runs.
        unsignedOrders.firstOrNull { it.id == item.id }?.isChecked = item.isChecked
        val anySelected = unsignedOrders.firstOrNull { it.isChecked } != null
        // Action menus are revealed only while nothing is selected. For example, with one of three
        // orders checked, all three get false.
        unsignedOrders.forEach {
            it.shouldRevealActionMenu = !anySelected
        }
        view.setOrders(unsignedOrders)
        updateBottomBar()
        val action = if (item.isChecked) "on" else "off"
        // The event is logged only when `sanitizeName` returns non-null.
        analyticsUtil.sanitizeName(action)?.let {
            analyticsUtil.logEventWithState(
                "my_unsigned",
                "orders",
                "toggle",
                "select_order",
                it
            )
        }
    }

    fun onItemToggled(item: UnsignedOrderItem) {
        toggleOrderSelection(item)
        // Sign and refuse are offered only if every selected order was viewed.
        updateSignButton(allSelectedValid())
    }

    fun onSearchTextChanged(newText: String) {
        // Cancels the previously scheduled search or fetch, so only the last change in a burst
        // runs.
        handler.removeCallbacksAndMessages(null)

        searchText = newText

        // Debounce: only the last change within 500 ms triggers a request
        if (searchText.length > 1) {
            handler.postDelayed({
                refreshSelectionUi()
                searchOrders(newText)
            }, 500)
        } else if (searchText.isEmpty()) {
            handler.postDelayed({
                refreshSelectionUi()
                fetchOrders()
            }, 500)
        }
    }

    /**
     * Called after a successful sign or refuse, so the refreshed list matches the active search.
     */
    fun reloadOrders() {
        if (searchText.isEmpty()) {
            fetchOrders()
        } else {
            searchOrders(searchText)
        }
    }

    /**
     * Opens the refuse dialog with the number of currently checked orders.
     */
    fun updateSelectedCount() {
        val selectedOrders = getSelectedOrders()
        view.showRefuseDialog(selectedOrders.size)
    }

    override fun release() {
        super.release()
        // Prevents a debounced search or fetch from running after release.
        handler.removeCallbacksAndMessages(null)
        ordersToSign.clear()
    }

    fun refuseOrders(refuseReason: Int) {

        // If `checkNetwork` returns true, the method returns before any state changes.
        if (checkNetwork(view)) return

        this.refuseReason = refuseReason

        ordersToSign.clear()
        // A refuse retry calls back into this method, so it re-reads the current selection rather
        // than reusing the earlier snapshot.
        ordersToSign.addAll(getSelectedOrders())

        val orders = RefuseOrdersRequest.Builder()
            .orderIds(ordersToSign.map { it.id })
            .reason(refuseReason)
            .build()

        val params = RefuseOrdersUseCase.RefuseRequestValues(orders)

        // The use case is configured through this property before `execute` is called.
        refuseOrdersUseCase.requestValues = params

        // Added to `disposables` so the base class can dispose the subscription.
        disposables.add(
            refuseOrdersUseCase.execute()
                .compose(singleTransformer)
                .doOnSubscribe {
                    // The list is hidden before the request starts, and it is refilled by
                    // reloadOrders on success.
                    view.showProgress()
                    view.hideOrders()
                    addToRequestQueue("order/refuse")
                }
                .subscribe(
                    {
                        view.hideProgress()
                        removeFromRequestQueue("order/refuse")
                        analyticsUtil.logEvent("my_unsigned", "orders", "button", "refuse")
                        // The reload refills the hidden list. The server message is shown only
                        // when `returnObject` is non-null.
                        reloadOrders()
                        (it as RefuseOrdersResponse).returnObject?.let(view::showMessage)
                    },
                    fun(t: Throwable?) {
                        view.hideProgress()
                        if (t is RetrofitException) {
                            Logger.logException(TAG, t)
                            // For a `RetrofitException`, the generic failure text is shown before
                            // the base handler runs with the endpoint key.
                            view.showErrorMessage(stringResourceProvider.getString(R.string.failed_to_process_order))
                        }
                        handleError("order/refuse", t!!)
                    }
                )

        )
    }


    fun setAllSelected(selected: Boolean) {
        // Cleared here. toggleSelectAll sets it back to true afterwards when the last page is visible.
        selectAll = false

        // Checks or clears every item. Action menus are hidden while selected and revealed when
        // cleared.
        unsignedOrders.forEach {
            it.isChecked = selected
            it.shouldRevealActionMenu = !selected
        }

        // allSelected() is true for an empty list, so with no orders this logs "select_all" even
        // when selected is false.
        val action = if (allSelected()) "select_all" else "deselect_all"

        analyticsUtil.sanitizeName(action)?.let {
            analyticsUtil.logEvent("my_unsigned", "orders", "button", it)
        }

        // Selecting leaves the banner to the caller (`toggleSelectAll` calls `updateSignButton`).
        // Deselecting hides it here.
        view.setOrders(unsignedOrders)

        if (!selected) {
            view.hideSignBanner()
        }

        updateBottomBar()
    }

    fun signSelectedOrders() {
        analyticsUtil.logEvent("my_unsigned", "orders", "button", "sign")
        // `getSelectedOrders` runs twice here, but the selection does not change between the two
        // calls, so the metric counts exactly the orders sent.
        analyticsUtil.trackMetric("orders_signed", getSelectedOrders().size.toLong())
        signOrders(getSelectedOrders())
    }

    fun signOrders(
        ordersToBeSigned: List<UnsignedOrderItem>
    ) {

        if (checkNetwork(view)) return

        // Copied so that a retry keeps the same orders even if the caller's list or the selection
        // changes later.
        ordersToSign = ordersToBeSigned.toMutableList()

        val params = SignOrderUseCase.SignParams(ordersToBeSigned.map { it.id })

        signOrderUseCase.requestValues = params

        disposables.add(
            signOrderUseCase.execute()
                .compose(observableTransformer)
                .doOnSubscribe {
                    view.showProgress()
                    view.hideOrders()
                    addToRequestQueue("order/sign")
                }
                .subscribe(
                    {
                        view.hideProgress()
                        removeFromRequestQueue("order/sign")
                        // Shows the list without elements equal to the signed ones until the
                        // reload replaces it. `unsignedOrders` itself is not modified.
                        view.setOrders(unsignedOrders - ordersToBeSigned)
                        reloadOrders()
                        (it as SignOrderResponse).returnObject?.let(view::showMessage)
                    },
                    fun(t: Throwable?) {
                        view.hideProgress()
                        if (t is RetrofitException) {
                            Logger.logException(TAG, t)
                            view.showErrorMessage(stringResourceProvider.getString(R.string.failed_to_process_order))
                        }
                        handleError("order/sign", t!!)
                    }
                )
        )
    }

    /**
     * Checks a single order, adds it to the selection, and opens the refuse dialog with the total
     * selected count.
     */
    fun selectItem(item: UnsignedOrderItem) {
        item.isChecked = true
        toggleOrderSelection(item)
        view.showRefuseDialog(getSelectedOrders().size)
    }

    /**
     * The keys match those passed to `addToRequestQueue`. Any other key, including
     * "order/searchunsigned", does nothing here.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "order/refuse" -> {
                refuseOrders(refuseReason)
            }
            "order/sign" -> {
                signOrders(ordersToSign)
            }
            "order" -> {
                fetchOrders()
            }
        }
    }

    fun selectAndSign(order: UnsignedOrderItem) {
        order.isChecked = true
        // Any orders that were already selected are signed together with this one.
        toggleOrderSelection(order)
        signSelectedOrders()
    }

    fun toggleSelectAll() {
        // With an empty list, `allSelected()` is true, so this deselects.
        setAllSelected(!allSelected())
        if (view.isLastPageVisible()) {
            // Set after `setAllSelected`, which always clears the flag first.
            selectAll = true
        }
        updateSignButton(allSelectedValid())
    }

    fun enableSelectAll() {
        selectAll = true
        updateSignButton(true)
    }

    fun isLastPage(currentItems: Int, totalItems: Int, lastVisible: Int): Boolean {
        // For example, 15 + 5 >= 20 gives true for a total of 20, and false for a total of 21.
        return lastVisible + currentItems >= totalItems
    }

    fun searchOrders(
        searchQuery: String
    ) {

        if (checkNetwork(view)) return

        val searchUnsignedOrdersRequest = SearchUnsignedOrdersRequest.Builder()
            .searchQuery(searchQuery)
            .build()

        searchUnsignedOrdersUseCase.requestValues = UnsignedOrderSearchLoader.SearchParams(searchUnsignedOrdersRequest)

        disposables.add(
            searchUnsignedOrdersUseCase.loadUnsignedOrders()
                .compose(singleTransformer)
                .doOnSubscribe {
                    // Unlike sign and refuse, the current list stays visible while the search
                    // runs.
                    view.showProgress()
                    addToRequestQueue("order/searchunsigned")
                }
                .subscribe({
                    view.hideProgress()
                    removeFromRequestQueue("order/searchunsigned")

                    it as UnsignedOrderResponse

                    val response = it.returnObject

                    // If `orders` is null, the previous list and its selections stay.
                    response?.orders?.let { mappedOrders ->
                        val orderItems = UnsignedOrderMapper().mapToItems(mappedOrders)
                        // Checked states of the previous items are dropped along with them.
                        unsignedOrders = orderItems.toMutableList()
                        view.showOrders(
                            unsignedOrders.toList(),
                            response.groupCount,
                            response.totalCount
                        )
                    }

                    // With an empty result, this shows the deselect-all label, because
                    // `allSelected()` is true for an empty list.
                    updateBottomBar()

                    // Only a non-null empty list shows the empty state. A null `orders` shows
                    // nothing extra.
                    if (response?.orders?.size == 0) {
                        view.showEmptyState()
                    }

                }, {
                    view.hideProgress()

                    if (it is RetrofitException) {
                        handleError(it)
                    }

                    // Runs for every error type, followed by the base handler with the endpoint
                    // key.
                    view.showNoOrders(false)
                    handleError("order/searchunsigned", it)
                })
        )
    }

    fun fetchOrders() {

        if (checkNetwork(view)) return

        disposables.add(
            unsignedOrderUseCase.execute()
                .compose(observableTransformer)
                .doOnSubscribe {
                    view.showProgress()
                    addToRequestQueue("order")
                }
                .doOnTerminate {
                    // Hides progress on both success and error, unlike `searchOrders`, which hides
                    // it in each callback.
                    view.hideProgress()
                }
                .subscribe(
                    {
                        removeFromRequestQueue("order")

                        it as UnsignedOrderResponse

                        val response = it.returnObject

                        response?.orders?.let { mappedOrders ->
                            val orderItems = UnsignedOrderMapper().mapToItems(mappedOrders)
                            // The same replacement rules as in `searchOrders`: a null orders list
                            // keeps the previous list.
                            unsignedOrders = orderItems.toMutableList()
                            view.showOrders(
                                unsignedOrders.toList(),
                                response.groupCount,
                                response.totalCount
                            )
                        }

                        updateBottomBar()

                        // Same rule as in searchOrders: only an empty, non-null orders list
                        // shows no orders.
                        if (response?.orders?.size == 0) {
                            view.showNoOrders(true)
                        }
                    },
                    {
                        if (it is RetrofitException) {
                            handleError(it)
                        }
                        view.showNoOrders(false)
                        handleError("order", it)
                    }
                )
        )
    }

    /**
     * Returns true when unsignedOrders is empty, so updateBottomBar shows Deselect all in that case.
     */
    private fun allSelected(): Boolean {
        return unsignedOrders.all { it.isChecked }
    }

    private fun allSelectedValid(): Boolean {
        // Also true when nothing is selected, since `all` on an empty list is true. For example,
        // two selected orders with one unviewed give false.
        return getSelectedOrders().all { it.wasViewed }
    }

    private fun getSelectedOrders(): List<UnsignedOrderItem> {
        // Returns a new list in list order on each call, so callers see a snapshot of the
        // selection.
        return unsignedOrders.filter { it.isChecked }
    }

    private fun updateBottomBar() {
        if (allSelected()) {
            view.showDeselectAllLabel()
        } else {
            view.showSelectAllLabel()
        }
    }

    /**
     * Runs inside the debounced callback, just before the new search or fetch, so stale selection
     * UI is cleared first.
     */
    private fun refreshSelectionUi() {
        updateBottomBar()
        view.clearSelection()
        view.hideSignBanner()
    }

    companion object {
        private val TAG: String = UnsignedOrdersPresenter::class.java.name
    }
}
