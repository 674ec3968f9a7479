/*
 * Drives the pended-orders screen of a patient: it loads the pending orders, removes one or all of
 * them, and signs them for an ordering provider, passing results to a view held only through a
 * weak reference. Each action stores its parameters on its task object, then runs the task's
 * Single with shared schedulers, and adds the subscription to the inherited disposables. On
 * subscribe, each request records its route string with addToRequestQueue, and retryRequest uses
 * that same string to rerun it. Successful remove, clear and sign calls all end by reloading the
 * list, which refreshes the provider list, the cached categories and the view.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.SignPendedOrdersRequest
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse
import com.drarato.compass.network.response.patientdetail.SignPendedOrdersResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.lang.ref.WeakReference

class PendedOrdersPresenter constructor(
	val context: Context, private val patientMasterId: String, private val appCache: AppSession,
	private val weakView: WeakReference<PendedOrdersView?>, private val pendedOrdersUseCase: FetchPendedOrdersTask,
	private val removeOrderUseCase: RemovePendOrderByIdTask, private val clearPendedOrdersUseCase: RemovePendOrderTask,
	private val signPendedOrdersUseCase: SignPendedOrdersTask, private val pageLoadTracker: PageLoadTracker,
	rxSchedulersUtils: SchedulerTransformers,
) : RequestPresenter(context, pageLoadTracker, rxSchedulersUtils) {

	/**
	 * Used as the tag when logging Retrofit failures.
	 */
	private val className = PendedOrdersPresenter::class.java.name
	/**
	 * Set only by selectProvider; getProviders and isSignable read it to mark the chosen row and
	 * to gate signing.
	 */
	private var selectedProvider: PendedOrdersResponse.Provider? = null
	/**
	 * Cached from the last successful load so that isSignable and selectProvider can check for
	 * categories without refetching.
	 */
	private var orderCategories: List<PendedOrdersResponse.OrderCategory>? = null
	private var providers: MutableList<PendedOrdersResponse.Provider> = arrayListOf()
	private val view: PendedOrdersView?
		get() = weakView.get()

	private fun showOrderCategories(pendedOrdersResponse: PendedOrdersResponse?) {
		orderCategories = pendedOrdersResponse?.returnObject?.orderCategories
		val items = PendedOrderListBuilder(
			context, this
		).build(pendedOrdersResponse?.returnObject?.orderCategories)
		view?.setLoading(isSignable())
		view?.showOrderItems(items)
	}

	/**
	 * When the response lists providers, it shows the content and returns early, clearing the
	 * loading flag only if nothing is selected yet. Otherwise it shows the count from the ordering
	 * provider's master ID, if there is one.
	 */
	private fun updateOrderingProvider(pendedOrdersResponse: PendedOrdersResponse?) {
		if (!pendedOrdersResponse?.returnObject?.providers.isNullOrEmpty()) {
			view?.showContent()
			if (selectedProvider == null) {
				view?.setLoading(false)
			}
			return
		}
		pendedOrdersResponse?.returnObject?.orderingProvider?.providerMasterID?.toInt()?.let {
			view?.showPendedOrderCount(it)
		}
	}

	private fun trackPendingOrdersRequest(disposable: Disposable) {
		addToRequestQueue("order/pending/patient/{patientMasterID}/location/{locationMasterID}")
	}

	private fun executeRemoveOrder() {
		// Proceeds only when checkNetwork does not return true, and also when the view is already
		// gone. The same guard is used by every request method.
		if (view?.let { checkNetwork(it) } != true) {
			view?.showProgress()
			disposables.add(removeOrderUseCase.buildRequest().compose(config.applySingleSchedulers())
				.doOnSubscribe(::trackRemoveOrderRequest).subscribeBy({
					view?.hideProgress()
					it?.let {
						if (it is RetrofitException) {
							Logger.logException(className, it)
							view?.showErrorMessage(DataUtils.getErrorMessage(it))
						}
					}
					handleError("order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}", it)
				}, {
					view?.hideProgress()
					removeFromRequestQueue("order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}")
					// A null returnObject counts as a failed removal, even though the call itself
					// succeeded.
					it.returnObject?.also {
						loadPendedOrders()
					} ?: run {
						view?.showErrorMessage(context.getString(R.string.failed_to_process_order))
					}
				}))
		}
	}

	private fun trackRemoveOrderRequest(disposable: Disposable) {
		addToRequestQueue("order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}")
	}

	/**
	 * For example, with categories present and an empty provider list, it returns true; with two
	 * providers and none selected, it returns false.
	 */
	private fun isSignable() = when { //User is signable if we have any categories in the order list and if we have any providers, then we have one selected
		(orderCategories.isNullOrEmpty()) -> false
		else -> providers.isEmpty() || selectedProvider != null
	}

	private fun executeSignPendedOrders() {
		if (view?.let { checkNetwork(it) } != true) {
			view?.showProgress()
			disposables.add(signPendedOrdersUseCase.buildUseCase().compose(config.applySingleSchedulers())
				.doOnSubscribe(::trackSignPendedOrdersRequest).subscribeBy({
					view?.hideProgress()
					it?.let {
						if (it is RetrofitException) {
							Logger.logException(className, it)
							view?.showErrorMessage(DataUtils.getErrorMessage(it))
						}
					}
					handleError("order/pending/{patientMasterID}/sign", it)
				}, {
					view?.hideProgress()
					// The signed count is shown only when it is non-zero.
					it.returnObject?.signedOrders?.toInt()?.let {
						if (it != 0) {
							view?.showItemCount(it)
						}
					}
					// A single error is routed by its key: "Connectivity" goes to the title,
					// "OriginalOrderChanged" goes to the error display, and any other key goes to
					// the subtitle. Two or more errors are joined into one subtitle by
					// buildErrorMessage.
					it.returnObject?.errors.let {
						if (it?.isNotEmpty() == true) {
							if (it.size == 1) {
								when (it[0].key) {
									"Connectivity" -> it[0].value?.let {
										view?.showTitle(
											it
										)
									}
									"OriginalOrderChanged" -> it[0].value?.let {
										view?.showError(
											it
										)
									}
									else -> it[0].value?.let {
										view?.showSubtitle(
											it
										)
									}
								}
							} else {
								view?.showSubtitle(buildErrorMessage(it).toString())
							}
						}
					}
					// Reloads after every successful response, with or without errors, so the list
					// shows which orders remain unsigned.
					loadPendedOrders()
				}))
		}
	}

	private fun trackSignPendedOrdersRequest(disposable: Disposable) {
		addToRequestQueue("order/pending/{patientMasterID}/sign")
	}

	/**
	 * Prefixes each value with "- " and puts a blank line between entries, so errors A and B
	 * become "- A\n\n- B". The last entry is found by its indexOf position.
	 */
	private fun buildErrorMessage(errorMessages: List<SignPendedOrdersResponse.Error>): CharSequence {
		return SpannableStringBuilder().apply {
			errorMessages.forEach {
				append("- ${it.value}")
				if (errorMessages.indexOf(it) < errorMessages.size - 1) {
					append("\n\n")
				}
			}
		}
	}

	private fun executeClearPendedOrders() {
		if (view?.let { checkNetwork(it) } != true) {
			view?.showProgress()
			disposables.add(
				clearPendedOrdersUseCase.buildUseCase().compose(config.applySingleSchedulers())
					.doOnSubscribe(::trackClearPendedOrdersRequest).subscribeBy({
						view?.hideProgress()
						it?.let {
							if (it is RetrofitException) {
								Logger.logException(className, it)
								view?.showErrorMessage(DataUtils.getErrorMessage(it))
							}
						}
						handleError("order/remove/patient/{patientMasterID}/location/{locationMasterID}", it)
					}, {
						view?.hideProgress()
						removeFromRequestQueue("order/remove/patient/{patientMasterID}/location/{locationMasterID}")
						it.returnObject?.also {
							loadPendedOrders()
						} ?: run {
							view?.showErrorMessage(context.getString(R.string.failed_to_process_order))
						}
					})
			)
		}
	}

	private fun trackClearPendedOrdersRequest(disposable: Disposable) {
		addToRequestQueue("order/remove/patient/{patientMasterID}/location/{locationMasterID}")
	}

	fun clearPendedOrders() {
		// A missing referenceId becomes location 0 here, and the same fallback is used when
		// loading, removing and signing.
		clearPendedOrdersUseCase.values = (
			RemovePendOrderTask.RemovePendOrderValues(
				patientMasterId, appCache.referenceId?.toInt() ?: 0
			)
		)
		executeClearPendedOrders()
	}

	/**
	 * Before returning the list, it sets isSelected on each provider so that only the one whose
	 * master ID matches selectedProvider is flagged. A picker built from this list therefore opens
	 * with the current choice marked.
	 */
	fun getProviders(): MutableList<PendedOrdersResponse.Provider> {
		for (provider in providers) {
			provider.isSelected = provider.providerMasterID == selectedProvider?.providerMasterID
		}
		return providers
	}

	fun setProviders(pendedOrdersResponse: PendedOrdersResponse?) {
		// If the response has no providers, it falls back to a new empty list, which makes
		// isSignable ignore the provider requirement.
		providers = pendedOrdersResponse?.returnObject?.providers as MutableList<PendedOrdersResponse.Provider>? ?: arrayListOf()
	}

	fun loadPendedOrders() {
		if (view?.let { checkNetwork(it) } != true) {
			pendedOrdersUseCase.values = (
				FetchPendedOrdersTask.PendedOrdersParams(
					patientMasterId, appCache.referenceId?.toInt() ?: 0
				)
			)
			view?.showProgress()
			disposables.add(pendedOrdersUseCase.buildRequest().compose(config.applySingleSchedulers())
				.doOnSubscribe(::trackPendingOrdersRequest).subscribeBy({
					view?.hideProgress()
					it?.let {
						if (it is RetrofitException) {
							Logger.logException(className, it)
							view?.showErrorMessage(DataUtils.getErrorMessage(it))
						}
					}
					view?.showEmptyState()
					handleError("order/pending/patient/{patientMasterID}/location/{locationMasterID}", it)
				}, { response ->
					view?.hideProgress()
					// setProviders must run before showOrderCategories, because isSignable reads
					// the new provider list. showOrderCategories also runs after
					// updateOrderingProvider, so its setLoading(isSignable()) call replaces any
					// earlier setLoading(false).
					response.returnObject?.also {
						setProviders(response)
						updateOrderingProvider(response)
						showOrderCategories(response)
					} ?: run {
						view?.showEmptyState()
					}
				})
			)
		}
	}

	/**
	 * Builds a bold, blue "revise" label, followed directly by the parameter texts joined with ",
	 * ". Parameters marked dirty get a highlight background. For example, parameters "10 mg"
	 * (dirty) and "daily" give the label, then "10 mg, daily", with only "10 mg" highlighted. The
	 * trailing ", " is removed at the end.
	 */
	fun buildOrderDescription(order: PendedOrdersResponse.Order): CharSequence {
		val revise = SpannableString(context.getString(R.string.revise))
		revise.setSpan(
			ForegroundColorSpan(ContextCompat.getColor(context, R.color.mid_blue_primary)), 0,
			revise.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		revise.setSpan(StyleSpan(Typeface.BOLD), 0, revise.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		return SpannableStringBuilder().apply {
			append(revise)
			order.parameters?.forEach {
				if (it?.dirty == true) {
					val dirty = SpannableString(it.text)
					dirty.setSpan(
						BackgroundColorSpan(ContextCompat.getColor(context, R.color.highlight_text)),
						0,
						dirty.length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					)
					append(dirty, ", ")
				} else {
					append(it?.text, ", ")
				}
			}
		}.removeSuffix(", ")
	}

	fun onRemoveOrderClicked(item: PendedOrderItem) {
		AnalyticsTracker.instance.logEvent(
			"orders", "details",
			"button", "remove_order"
		)
		removeOrderUseCase.values = (
			RemovePendOrderByIdTask.RemovePendOrderParams(
				patientMasterId, appCache.referenceId?.toInt() ?: 0, item.pendingOrderId
			)
		)
		executeRemoveOrder()
	}

	/**
	 * Takes the first entry flagged isSelected. If none is flagged, the selection is cleared and
	 * the view shows the R.string.select text.
	 */
	fun selectProvider(filterList: List<PendedOrdersResponse.Provider>) {
		selectedProvider = filterList.firstOrNull {
			it.isSelected
		}
		view?.showMessage(selectedProvider?.name ?: context.getString(R.string.select))
		selectedProvider?.providerMasterID?.toInt()?.let {
			view?.showPendedOrderCount(it)
		}
		// Sets the loading flag to true only when categories are already loaded; it does not check
		// whether a provider was actually chosen.
		if (!orderCategories.isNullOrEmpty()) {
			view?.setLoading(true)
		}
	}

	/**
	 * The provider and header IDs are packed into the request before executing, so a later sign
	 * retry reuses these same values.
	 */
	fun signOrders(providerId: Int, orderHeaderIds: List<Int>) {
		AnalyticsTracker.instance.logEvent(
			"orders", "details",
			"button", "sign_order"
		)
		signPendedOrdersUseCase.values = (
			SignPendedOrdersTask.SignPendedOrdersValues(
				patientMasterId, SignPendedOrdersRequest.Builder().orderingProviderMasterId(providerId).orderHeaderIds(orderHeaderIds)
					.locationMasterId(appCache.referenceId?.toInt() ?: 0).build()
			)
		)
		executeSignPendedOrders()
	}

	fun showOrderDetails(item: PendedOrderItem) {
		view?.showOrderDetails(item)
	}

	/**
	 * Clears the weak reference after the base release, so later callbacks find no view and skip
	 * their UI updates.
	 */
	override fun release() {
		super.release()
		weakView.clear()
	}

	/**
	 * A removal retry reuses the stored order parameters, while a clear retry goes through
	 * clearPendedOrders and rebuilds its values. Route strings that are not listed here are
	 * ignored.
	 */
	override fun retryRequest(request: String?) {
		when (request) {
			"order/pending/patient/{patientMasterID}/location/{locationMasterID}" -> {
				loadPendedOrders()
			}
			"order/remove/patient/{patientMasterID}/location/{locationMasterID}/order/{orderID}" -> {
				executeRemoveOrder()
			}
			"order/remove/patient/{patientMasterID}/location/{locationMasterID}" -> {
				clearPendedOrders()
			}
			"order/pending/{patientMasterID}/sign" -> {
				executeSignPendedOrders()
			}
		}
	}

	companion object
}
