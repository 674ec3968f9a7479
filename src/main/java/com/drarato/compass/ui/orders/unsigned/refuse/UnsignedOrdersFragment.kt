/*
 * Shows the user's unsigned orders in a searchable list where orders can be checked, swiped,
 * signed or refused from a banner. UnsignedOrdersPresenter makes the decisions and fetches the
 * data. The fragment forwards user input to the presenter, and the presenter calls back through
 * the UnsignedOrdersView methods to show the list, the counts, the banner, the empty states or the
 * refuse dialog. The presenter is built in onAttach, before onViewCreated creates the adapter and
 * asks for the first fetch. binding, adapter and presenter are shared by every callback, and
 * onDestroyView releases the presenter.
 */
package com.drarato.compass.ui.orders.unsigned.refuse

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.recycler.list.ListAdapterBase
import base.recycler.list.RecyclerDecoration

import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.UnsignedOrdersFragmentBinding
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.SignOrRefuseOrderView
import com.drarato.compass.ui.orders.adapters.UnsignedOrderAdapter
import com.drarato.compass.ui.orders.adapters.UnsignedOrderItem
import com.drarato.compass.ui.orders.unsigned.view.UnsignedOrdersView
import com.drarato.compass.ui.unsignedorders.UnsignedOrdersPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.ContextDrawableProvider
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.WeakNetworkChecker
import com.drarato.compass.util.resources.ContextStringProvider

import java.lang.ref.WeakReference

/**
 * The fragment registers itself as several listeners: the adapter gets it as its order listener,
 * the banner gets it through setListener, and the select-all label gets it as its click listener.
 */
class UnsignedOrdersFragment : BaseFragment(), UnsignedOrdersView, View.OnClickListener,
    UnsignedOrderAdapter.UnsignedOrderListener, SignOrRefuseOrderView.OrderActionListener {
    /**
     * Nullable and created in onAttach, so every presenter call uses ?. and does nothing while it
     * is missing.
     */
    private var presenter: UnsignedOrdersPresenter? = null
    private var adapter: UnsignedOrderAdapter? = null
    /**
     * This field and totalOrderCount hold the last pair passed to updateOrderCount, including 0
     * and 0 from the empty-state paths.
     */
    private var orderGroupCount = 0
    private var totalOrderCount = 0
    /**
     * Stays true for the life of the fragment instance, so the first-item animation runs only on
     * the first showOrders, even if the view is recreated.
     */
    private var initialLoadDone = false

    /**
     * Assigned in onCreateView, and every view callback reads it, so none of them may run before
     * the view is inflated.
     */
    lateinit var binding: UnsignedOrdersFragmentBinding

    companion object {

        // Sets the left margin of every descendant view to zero.
        private fun clearLeftMargins(group: ViewGroup) {
            val numberOfChildren = group.childCount
            if (numberOfChildren > 0) {
                for (i in 0 until numberOfChildren) {
                    val `object` = group.getChildAt(i)
                    if (`object` is ViewGroup) {
                        // The child subtree is cleared before the child's own margin, so the whole
                        // tree is covered; the group passed in keeps its own margin.
                        clearLeftMargins(`object`)
                    }
                    val mParam =
                        `object`.layoutParams
                    // Only views whose params carry margins are changed; all others are skipped.
                    if (mParam is ViewGroup.MarginLayoutParams) {
                        val p =
                            mParam
                        p.leftMargin = 0
                    }
                }
            }
        }

        @JvmStatic
        fun newInstance(): UnsignedOrdersFragment {
            return UnsignedOrdersFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val endpointRequestFactory = ApiEndpoints
        // Each endpoint getter supplies one request kind (fetch, sign, refuse, search) to the
        // presenter, together with a page-load tracker, string and analytics helpers, and a
        // network checker that holds the context only weakly.
        presenter = UnsignedOrdersPresenter(
            this,
            context,
            PageLoadTracker("unsigned orders"),
            endpointRequestFactory.getOrders(),
            endpointRequestFactory.signOrder(),
            endpointRequestFactory.refuseOrder(),
            endpointRequestFactory.searchUnsignedOrders(),
            SchedulerTransformers(),
            ContextStringProvider(context),
            AnalyticsTracker.instance,
            WeakNetworkChecker(WeakReference(context)),
        )
        // Runs right after construction, so each attach starts the tracker fresh.
        presenter?.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = UnsignedOrdersFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // setupViews must come first, so the adapter and its listeners exist before
        // resetSelectionState asks the presenter to fetch.
        setupViews(view)
        resetSelectionState()
    }

    /**
     * Puts the label back to select all and requests the full unfiltered list.
     */
    private fun resetSelectionState() {
        binding!!.selectAllText.text = getString(R.string.select_all)
        presenter?.fetchOrders()
    }

    /**
     * Clears the banner and the selection, then repeats whatever is shown. An empty query
     * refetches everything, and any other query reruns the search with that text. The refresh
     * spinner is stopped right away, without waiting for results.
     */
    private fun onRefresh() {
        binding!!.signOrderBanner.visibility = View.GONE
        presenter?.setAllSelected(false)
        val currentQueryText = binding!!.searchView.query
        if (currentQueryText.isEmpty()) {
            resetSelectionState()
        } else {
            presenter?.searchOrders(currentQueryText.toString())
        }
        binding!!.swipeRefreshLayout.isRefreshing = false
    }

    private fun setupSearchListener() {
        binding!!.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Both typing and submit go to the same presenter call, and returning false leaves the
            // SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                presenter?.onSearchTextChanged(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                presenter?.onSearchTextChanged(query)
                return false
            }
        })
    }

    /**
     * Builds the count line with the leading number in primary colour and bold. For a partial view
     * it formats total_orders_count and also styles the total. The total's start is the first
     * number's length plus 4, so the code expects exactly four characters between the two numbers.
     * For example, 5 of 120 styles 0..1 and 5..8.
     */
    private fun updateOrderCount(orderCount: Int, totalOrderCount: Int) {
        this.orderGroupCount = orderCount
        this.totalOrderCount = totalOrderCount
        val totalOrdersString = totalOrderCount.toString()
        val orderStatusString = orderCount.toString()
        var orderCountText = getString(
            R.string.total_orders_count,
            orderCount,
            totalOrderCount
        )
        val ss = SpannableString(orderCountText)
        // Equal counts, or a larger first count, use the plural text instead, where only the first
        // orderCount-length characters are styled. For example, showNoOrders passes 0 and 0, and
        // this branch bolds one character.
        if (orderCount < totalOrderCount) {
            val totalOrderRange = orderStatusString.length + 4
            ss.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        binding!!.orderCountText.context,
                        R.color.text_color_primary
                    )
                ),
                0,
                orderStatusString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                StyleSpan(Typeface.BOLD), 0,
                orderStatusString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        binding!!.orderCountText.context,
                        R.color.text_color_primary
                    )
                ), totalOrderRange, totalOrdersString.length + totalOrderRange,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                StyleSpan(Typeface.BOLD), totalOrderRange,
                totalOrdersString.length + totalOrderRange, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            orderCountText = resources.getQuantityString(
                R.plurals.orders,
                orderCount,
                orderCount
            )
            val nss = SpannableString(orderCountText)
            nss.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        binding!!.orderCountText.context,
                        R.color.text_color_primary
                    )
                ),
                0,
                orderStatusString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            nss.setSpan(
                StyleSpan(Typeface.BOLD), 0, orderStatusString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding!!.orderCountText.text = nss
            // Returns early so the partial-view string ss is not assigned over nss.
            return
        }
        binding!!.orderCountText.text = ss
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Forces every row to rebind before the base class handles the new configuration.
        adapter?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        presenter?.release()
        super.onDestroyView()
    }

    override fun setOrders(orderItems: List<UnsignedOrderItem>) {
        // The adapter gets a mutable copy, so later adapter changes do not touch the caller's
        // list.
        adapter?.setItems(orderItems.toMutableList())
    }

    protected fun setupViews(view: View) {
        hideSignBanner()

        binding!!.swipeRefreshLayout.setOnRefreshListener() { onRefresh() }

        binding!!.signOrderBanner.setListener(this)

        binding!!.unsignedOrderRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(
                unsignedOrderRv: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(unsignedOrderRv, dx, dy)

                // Only vertical movement counts. The keyboard is hidden, and when the list end is
                // reached the presenter is told it may enable select all.
                if (dy != 0) {
                    UiUtils.hideKeyboard(activity)
                    if (isLastPageVisible()) {
                        presenter?.enableSelectAll()
                    }
                }
            }
        })

        binding!!.selectAllText.setOnClickListener(this)
        // With no context, no layout manager or adapter is set and adapter stays null, so every
        // later adapter?. call is a no-op.
        val context = context
        if (context != null) {
            binding!!.unsignedOrderRecyclerView.layoutManager =
                LinearLayoutManager(context).apply { orientation = RecyclerView.VERTICAL }
            adapter = UnsignedOrderAdapter(ContextDrawableProvider(context), this, ArrayList())
            binding!!.unsignedOrderRecyclerView.adapter = adapter
            // Adds a divider above the rows but not below the last one, each 12 high.
            RecyclerDecoration.Builder(binding!!.unsignedOrderRecyclerView)
                .showTopDivider(true)
                .showBottomDivider(false)
                .setDividerHeight(12).build()
            adapter?.setItemActionListener(object :
                ListAdapterBase.ItemActionListener<UnsignedOrderItem> {

                override fun onSwipeEnded(
                    item: UnsignedOrderItem,
                    position: Int,
                    direction: Int
                ) {
                }

                override fun onSwipe(
                    item: UnsignedOrderItem,
                    position: Int,
                    direction: Int
                ) {
                    binding!!.signOrderBanner.visibility = View.GONE
                    // LEFT selects the item and asks to refuse, RIGHT selects and signs it, and other
                    // directions are ignored. The banner is hidden first in every case.
                    when (direction) {
                        ItemTouchHelper.LEFT -> presenter?.selectItem(item)
                        ItemTouchHelper.RIGHT -> presenter?.selectAndSign(item)
                    }
                }
            })
        }

        // Removes the left inset from every margin-bearing view inside the search view.
        clearLeftMargins(binding!!.searchView)
        setupSearchListener()
    }

    /**
     * A successful fetch shows the icon and the empty-list text, while a failed one hides the icon
     * and shows the retrieval error. Both cases hide the progress bar and the list.
     */
    private fun showEmptyView(didOrderRequestSuccess: Boolean) {
        binding!!.noOrderLayout.visibility = View.VISIBLE
        binding!!.noOrderIcon.visibility =
            if (!didOrderRequestSuccess) View.GONE else View.VISIBLE
        binding!!.noOrderText.text =
            if (didOrderRequestSuccess) getString(R.string.unsigned_emp_view_text) else getString(R.string.unable_to_retrieve_orders)
        binding!!.progressBar.visibility = View.GONE
        binding!!.unsignedOrderLayout.visibility = View.GONE
    }

    override fun onTimeout() {
        super.onTimeout()
        // The selection is cleared only when an adapter with data exists. The banner is then
        // hidden and the full list fetched again.
        if (adapter != null && adapter!!.data != null) presenter?.setAllSelected(false)
        binding!!.signOrderBanner.visibility = View.GONE
        resetSelectionState()
    }

    override fun hideProgress() {
        binding!!.progressBar.visibility = View.GONE
    }

    /**
     * Builds the refuse dialog for orderCount. Cancelling dismisses it, closes the row action menu
     * and clears the selection. Confirming hides the banner and passes the confirmed count to the
     * presenter before dismissing. dismissAllowingStateLoss lets the dismissal go through even
     * after the activity state was saved.
     */
    override fun showRefuseDialog(orderCount: Int) {
        val fragmentManager = activity?.supportFragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        val refuseOrdersDialogFragment: RefuseOrdersDialogFragment =
            RefuseOrdersDialogFragment.newInstance(orderCount)
        refuseOrdersDialogFragment.setOnDialogActionListener(object :
            RefuseOrdersDialogFragment.DialogActionListener {

            override fun onRefuseCancelled() {
                refuseOrdersDialogFragment.dismissAllowingStateLoss()
                adapter?.closeActionMenu()
                presenter?.setAllSelected(false)
            }

            override fun onRefuseConfirmed(ordersToRefuseCount: Int) {
                binding!!.signOrderBanner.visibility = View.GONE
                presenter?.refuseOrders(ordersToRefuseCount)
                refuseOrdersDialogFragment.dismissAllowingStateLoss()
            }

        })
        refuseOrdersDialogFragment.isCancelable = true
        // With no activity there is no transaction, so the dialog is not shown, but the search
        // view still loses focus below.
        fragmentTransaction?.let {
            refuseOrdersDialogFragment.show(
                it,
                RefuseOrdersDialogFragment.TAG
            )
        }
        binding!!.searchView.clearFocus()
    }

    override fun clearSelection() {
        presenter?.setAllSelected(false)
    }

    override fun showSelectAllLabel() {
        binding!!.selectAllText.text = requireContext().getString(R.string.select_all)
        val context = context ?: return
        binding!!.selectAllText.setTextColor(context.getColor(R.color.bright_sky_blue_secondary))
    }

    /**
     * Shows a plain message banner with the label reset to select all. The false and 0 arguments
     * pass no sign-or-refuse flag and no count to the banner.
     */
    override fun showMessage(message: String) {
        binding!!.selectAllText.text = getString(R.string.select_all)
        binding!!.signOrderBanner.visibility = View.VISIBLE
        binding!!.signOrderBanner.setData(message, false, 0, true)
    }

    override fun showDeselectAllLabel() {
        // Flips the label to deselect; showSelectAllLabel restores it to select all.
        binding!!.selectAllText.text = requireContext().getString(R.string.deselect_all)
        val context = context ?: return
        binding!!.selectAllText.setTextColor(context.getColor(R.color.bright_sky_blue_secondary))
    }

    override fun hideSignBanner() {
        binding!!.signOrderBanner.visibility = View.GONE
    }

    override fun showOrdersAndSignBanner() {
        binding!!.signOrderBanner.visibility = View.VISIBLE
        binding!!.unsignedOrderLayout.visibility = View.VISIBLE
    }

    /**
     * Used for fetch results. It differs from showEmptyState, which always hides the icon and uses
     * the no-search-results text.
     */
    override fun showNoOrders(didOrdersFetchSuccessfully: Boolean) {
        updateOrderCount(0, 0)
        showEmptyView(didOrdersFetchSuccessfully)
    }

    override fun hideOrders() {
        binding!!.unsignedOrderLayout.visibility = View.GONE
    }

    override fun showEmptyState() {
        updateOrderCount(0, 0)
        binding!!.noOrderLayout.visibility = View.VISIBLE
        binding!!.noOrderIcon.visibility = View.GONE
        binding!!.noOrderText.text = getString(R.string.unsigned_order_no_search_results_message)
        binding!!.progressBar.visibility = View.GONE
        binding!!.unsignedOrderLayout.visibility = View.GONE
    }

    /**
     * Updates the counts and items, reveals the list and jumps to the top on every call. Only the
     * first call animates the first row.
     */
    override fun showOrders(
        orders: List<UnsignedOrderItem>,
        orderCount: Int,
        totalOrderCount: Int
    ) {
        updateOrderCount(orderCount, totalOrderCount)
        adapter?.setItems(orders.toMutableList())
        binding!!.noOrderLayout.visibility = View.GONE
        binding!!.progressBar.visibility = View.GONE
        binding!!.unsignedOrderLayout.visibility = View.VISIBLE
        binding!!.unsignedOrderRecyclerView.scrollToPosition(0)
        if (!initialLoadDone) {
            adapter?.animateFirstItem()
            initialLoadDone = true
        }
    }

    override fun onOrderChecked(isChecked: Boolean, unsignedOrderItem: UnsignedOrderItem) {
        // Logs the select_all text as the label when an item is checked and the deselect_all text
        // when it is unchecked.
        logEvent(
            "orders",
            "orders",
            "button",
            if (isChecked) getString(R.string.select_all) else getString(R.string.deselect_all)
        )
        // The item's flag is set before the presenter is told, so the presenter sees the new
        // state.
        unsignedOrderItem.isChecked = isChecked
        presenter?.onItemToggled(unsignedOrderItem)
    }

    override fun onSignClicked() {
        presenter?.signSelectedOrders()
    }

    override fun onRefuseClicked() {
        presenter?.updateSelectedCount()
    }

    override fun showProgress() {
        binding!!.noOrderLayout.visibility = View.GONE
        binding!!.progressBar.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only the select-all label does anything here; clicks from any other view are
            // ignored.
            R.id.select_all_tv ->
                presenter?.toggleSelectAll()
            else -> {}
        }
    }

    override fun showSelectedOrdersBanner(
        numberOfSelectedUnsignedOrders: Int,
        shouldShowSignAndRefuseBtn: Boolean
    ) {
        // The quantity text is nested inside the outer format. For example, 3 selected orders
        // picks the plural form for 3 and formats it with 3.
        val message =
            getString(
                R.string.selected_orders_count_message,
                resources.getQuantityString(
                    R.plurals.sign_or_refuse_orders,
                    numberOfSelectedUnsignedOrders,
                    numberOfSelectedUnsignedOrders
                )
            )
        binding!!.signOrderBanner.visibility = View.VISIBLE
        binding!!.signOrderBanner.setData(
            message, shouldShowSignAndRefuseBtn, numberOfSelectedUnsignedOrders, false
        )

        // When the list cannot scroll further down, it jumps to index size − 1, the last row.
        if (!binding!!.unsignedOrderRecyclerView.canScrollVertically(1)) {
            binding!!.unsignedOrderRecyclerView.scrollToPosition((adapter?.data?.size ?: 0) - 1)
        }
    }

    /**
     * Returns false when no layout manager is set, or when the presenter is missing. The manager
     * is cast to LinearLayoutManager, the type setupViews installs. The presenter decides from the
     * visible child count, the item total and the first visible position.
     */
    override fun isLastPageVisible(): Boolean {
        val layoutManager =
            binding!!.unsignedOrderRecyclerView.layoutManager ?: return false
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = (layoutManager as LinearLayoutManager).itemCount
        val firstItemPositions = layoutManager.findFirstVisibleItemPosition()
        return presenter?.isLastPage(visibleItemCount, totalItemCount, firstItemPositions) == true
    }
}
