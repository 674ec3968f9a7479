/*
 * Loads a patient's fluid details, editable order properties, order validations and an EDW chart
 * through four fetchers, and passes the results to a FluidDetailsView. Each public load method
 * sets the fetcher's requestValues and then calls a private fetch method. That method checks the
 * network, shows progress, applies the shared transformer, queues the endpoint key on subscribe
 * and keeps the subscription in disposables. loadHdFluidDetails stores patientMasterID, which
 * loadEditableOrderProperties reads, so the hdfluid load must run first or the lateinit read
 * throws. Failures log RetrofitException, show its message and pass the same endpoint key to
 * handleError, and retryRequest can re-run only the hdfluid fetch.
 */
package com.drarato.compass.ui.fluid.table

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.edwchart.EDWChartResponse
import com.drarato.compass.network.response.patientdetail.EditableOrderPropertiesResponse
import com.drarato.compass.network.response.patientdetail.HdFluidDetailsResponse
import com.drarato.compass.network.response.patientdetail.ValidateOrdersResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.EditableOrderPropertiesFetcher
import com.drarato.compass.ui.patientdetails.requests.EdwChartFetcher
import com.drarato.compass.ui.patientdetails.requests.HdFluidDetailsFetcher
import com.drarato.compass.ui.patientdetails.requests.ValidateOrdersFetcher
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyMapper
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * context, performanceTracker and rxSchedulersUtils go to RequestPresenter, which supplies
 * checkNetwork, config, disposables and the request queue used below. The class also acts as a
 * RequestPresenter.Listener through retryRequest.
 */
class FluidDetailsPresenter(
    private val context: Context?,
    private val view: FluidDetailsView,
    performanceTracker: PageTracker?,
    private val hdFluidDetailsUseCase: HdFluidDetailsFetcher,
    private val validateOrdersUseCase: ValidateOrdersFetcher,
    private val editableOrderPropertiesUseCase: EditableOrderPropertiesFetcher,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker,
    private val edwChartUseCase: EdwChartFetcher,
    private val appCache: AppSession
) : RequestPresenter(
    context, performanceTracker, rxSchedulersUtils
), RequestPresenter.Listener {
    /**
     * Holds the fully qualified class name, used as the log tag in every Logger.logException call
     * here.
     */
    private val tag: String
    /**
     * Only ever set to true, and only by a successful hdfluid response. Once a response carries
     * the "ShowWeekDay" flag, it stays true for later loads on this presenter.
     */
    var showWeekDay = false
        private set
    /**
     * These three lists hold the row names, headers and cells from the last successful hdfluid
     * response. They start empty in init.
     */
    private var fluidRows: List<TextCell>
    private var fluidHeaders: List<DataCell>
    private var fluidCells: List<List<TableCell>>
    /**
     * Set by loadHdFluidDetails. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var patientMasterID: String
    /**
     * Set by loadEditableOrderProperties. validateOrderProperty takes its own episodeOfCareID
     * argument and does not change this field.
     */
    lateinit var episodeOfCareID: String

    init {
        tag = FluidDetailsPresenter::class.java.name
        fluidRows = emptyList()
        fluidHeaders = emptyList()
        fluidCells = emptyList()
    }

    /**
     * May return null. The validate success path then passes a null message to showErrorMessage.
     */
    fun getActivityContext(): Context? {
        return context
    }

    private fun fetchEditableOrderProperties() {
        // When checkNetwork returns true, the fetch stops before progress is shown or a request is
        // made.
        if (this.checkNetwork(view)) {
            return
        }
        view.showProgress()
        val single = editableOrderPropertiesUseCase.createObservable()
            .compose(config.singleTransformer<EditableOrderPropertiesResponse>())
            .doOnSubscribe {
                // The queue key is the literal template with placeholders, not the real IDs. The
                // same string goes to handleError.
                addToRequestQueue(
                    "patientdetails/editableproperties/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}"
                )
            }

        // Unlike the hdfluid and validate fetches, a failure here does not call showNoRecords.
        this.disposables.add(single.subscribeBy(
            onError = { throwable: Throwable ->
                view.hideProgress()
                if (throwable is RetrofitException) {
                    Logger.logException(tag, throwable)
                    view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                }
                handleError(
                    "patientdetails/editableproperties/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}",
                    throwable
                )
            },
            onSuccess = { response: EditableOrderPropertiesResponse? ->
                view.hideProgress()
                val returnObject = response?.returnObject
                if (returnObject != null) {
                    // If editableProperties is null, the view gets nothing beyond the hidden
                    // progress, and displayOrderDelayAlert is not passed on.
                    val properties = returnObject.editableProperties
                    val displayOrderDelayAlert = returnObject.displayOrderDelayAlert
                    if (properties != null) {
                        val propertyItems =
                            EditablePropertyMapper()
                                .toEditablePropertyItems(properties)
                        // The mapper turns the response properties into EditablePropertyItem
                        // objects, and the alert flag goes to the view with them.
                        view.showProperties(propertyItems, displayOrderDelayAlert)
                    }
                }
            }))
    }

    private fun fetchHdFluidDetails() {
        if (this.checkNetwork(view)) {
            return
        }
        view.showProgress()
        val single = hdFluidDetailsUseCase.createObservable()
            .compose(config.singleTransformer<HdFluidDetailsResponse>())
            .doOnSubscribe {
                addToRequestQueue(
                    "patientdetails/hdfluid/patient/{patientMasterID}"
                )
            }

        this.disposables.add(single.subscribeBy(
            onError = { throwable: Throwable ->
                view.hideProgress()
                if (throwable is RetrofitException) {
                    // Only a RetrofitException is logged and shown as a message. Every error, of
                    // any type, still leads to showNoRecords and handleError.
                    Logger.logException(tag, throwable)
                    view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                }
                view.showNoRecords()
                handleError("patientdetails/hdfluid/patient/{patientMasterID}", throwable)
            },
            onSuccess = { response: HdFluidDetailsResponse? ->
                view.hideProgress()
                val returnObject = response?.returnObject
                if (returnObject != null) {
                    val fluidLabs = returnObject.fluidLabs
                    // A null fluidLabs gives null flags, so showWeekDay keeps its current value.
                    val flags = if (fluidLabs != null) fluidLabs.flags else null
                    if (flags != null) {
                        if (flags.contains("ShowWeekDay")) {
                            showWeekDay = true
                        }
                    }
                    // The editable properties are loaded whenever the order delay alert is enabled,
                    // whatever the table contents.
                    if (this.isOrderDelayAlertEnabled()) {
                        view.loadEditableProperties()
                    }
                    // buildTable gets both the whole response and its fluidLabs.
                    val rows: List<*> =
                        FluidTableMapper().buildTable(response, returnObject.fluidLabs)
                    // FluidTableMapper.buildTable is read as a positional list: entry 0 holds the
                    // row names, entry 1 the headers, entry 2 the cells. The casts are unchecked,
                    // so a change to that order or length only shows up when the cells are used.
                    fluidRows = rows.get(0) as List<TextCell>
                    fluidHeaders = rows.get(1) as List<DataCell>
                    fluidCells = rows.get(2) as List<List<TableCell>>
                    // Tables are shown only when both headers and cells are non-empty. If either
                    // is empty, the same showNoRecords call as for a null returnObject is made.
                    if (!fluidHeaders.isEmpty() && !fluidCells.isEmpty()) {
                        view.showTables(fluidRows, fluidHeaders, fluidCells)
                        if (deviceUtils.isPhone()) {
                            // Reads the same fluidLabs flags again from the response to decide
                            // whether to show the units column.
                            val returnObj = response.returnObject
                            val fs = if (returnObj != null) returnObj.fluidLabs else null
                            val flag = if (fs != null) fs.flags else null
                            // On phones, showUnitsColumn is called only when the fluid lab flags
                            // contain "units". On tablets it is never called here.
                            if (flag != null && flag.contains("units")) {
                                view.showUnitsColumn()
                            }
                        }
                    } else {
                        view.showNoRecords()
                    }
                } else {
                    view.showNoRecords()
                }
            }))
    }

    /**
     * The property object is changed in place when the server returns a new value, and then handed
     * back to the view.
     */
    private fun fetchValidateOrder(property: EditablePropertyItem, displayOrderDelayAlert: Boolean) {
        if (this.checkNetwork(view)) {
            return
        }
        view.showProgress()
        val single = validateOrdersUseCase.createObservable()
            .compose(config.singleTransformer<ValidateOrdersResponse>())
            .doOnSubscribe {
                addToRequestQueue(
                    "order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}"
                )
            }

        this.disposables.add(single.subscribeBy(
            onError = { throwable: Throwable ->
                view.hideProgress()
                if (throwable is RetrofitException) {
                    Logger.logException(tag, throwable)
                    view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                }
                view.showNoRecords()
                handleError(
                    "order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}",
                    throwable
                )
            },
            onSuccess = { response: ValidateOrdersResponse? ->
                view.hideProgress()
                val returnObject = response?.returnObject
                if (returnObject == null) {
                    // A missing returnObject shows the failed_to_process_order string, taken from
                    // the context when it is non-null.
                    view.showErrorMessage(
                        getActivityContext()?.getString(R.string.failed_to_process_order)
                    )
                } else {
                    val errors = returnObject.errors
                    val newEditablePropertyValue = returnObject.newEditablePropertyValue
                    val value = if (newEditablePropertyValue != null) newEditablePropertyValue.value else null
                    // Only the first error is shown. For example, errors [E1, E2] with new value
                    // "5" set property.value to "5" and call showOrderStatusWarning with E1's key
                    // and value. Empty errors with a null value show nothing.
                    if (errors != null && !errors.isEmpty()) {
                        // A null first entry leaves the property unchanged and shows no warning.
                        val error = errors.get(0)
                        if (error != null) {
                            if (value != null) {
                                property.value = value
                            }
                            view.showOrderStatusWarning(error.key, error.value, property, displayOrderDelayAlert)
                        }
                    } else if (value != null) {
                        property.value = value
                        view.showPropertyDialog(property, displayOrderDelayAlert)
                    }
                }
            }))
    }

    /**
     * This fetch never calls showProgress. hideProgress runs from doOnTerminate as well as inside
     * each callback, so it is called twice on each outcome.
     */
    private fun fetchEdwChart() {
        if (this.checkNetwork(view)) {
            return
        }
        val single = edwChartUseCase.createObservable()
            .compose(config.singleTransformer<EDWChartResponse>())
            .doOnSubscribe {
                addToRequestQueue(
                    "chart/hdfluidchart/patient/{patientMasterID}"
                )
            }
            .doOnTerminate { view.hideProgress() }

        this.disposables.add(single.subscribeBy(
            onError = { throwable: Throwable ->
                view.hideProgress()
                if (throwable is RetrofitException) {
                    Logger.logException(tag, throwable)
                    view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                }
                handleError("chart/hdfluidchart/patient/{patientMasterID}", throwable)
            },
            onSuccess = { response: EDWChartResponse ->
                view.hideProgress()
                removeFromRequestQueue("chart/hdfluidchart/patient/{patientMasterID}")
                val returnObject = response.returnObject
                if (returnObject != null) {
                    view.showChart(returnObject)
                }
            }))
    }

    fun loadEdwChart(patientMasterID: String) {
        // Unlike loadHdFluidDetails, this does not store patientMasterID on the presenter.
        edwChartUseCase.requestValues = EdwChartFetcher.EdwChartValues(patientMasterID)
        fetchEdwChart()
    }

    fun loadEditableOrderProperties(episodeOfCareID: String) {
        this.episodeOfCareID = episodeOfCareID
        // Uses the stored patientMasterID, so loadHdFluidDetails must have been called first.
        editableOrderPropertiesUseCase.requestValues =
            EditableOrderPropertiesFetcher
                .EditableOrderPropertiesValues(
                    patientMasterID,
                    episodeOfCareID
                )
        fetchEditableOrderProperties()
    }

    fun loadHdFluidDetails(patientMasterID: String) {
        this.patientMasterID = patientMasterID
        hdFluidDetailsUseCase.requestValues = HdFluidDetailsFetcher.HdFluidDetailsValues(patientMasterID)
        fetchHdFluidDetails()
    }

    fun validateOrderProperty(
        patientMasterID: String, orderProperty: EditablePropertyItem, displayOrderDelayAlert: Boolean, episodeOfCareID: String
    ) {
        // A null referenceId gives location 0. Otherwise it is converted with toInt.
        val locationMasterID = appCache.referenceId
        val locationID = locationMasterID?.toInt() ?: 0
        // A null editablePropertyId is sent as 0. The IDs passed in are used as they are and are
        // not stored in the presenter's lateinit fields.
        validateOrdersUseCase.requestValues =
            ValidateOrdersFetcher
                .ValidateOrdersValues(
                    patientMasterID, locationID,
                    episodeOfCareID, orderProperty.editablePropertyId ?: 0
                )
        fetchValidateOrder(orderProperty, displayOrderDelayAlert)
    }

    // Requires feature 6 and location permission 5 or 6
    fun isOrderDelayAlertEnabled(): Boolean {
        val features = appCache.features
        return (features.contains(6)
                && (appCache.locationPermissions.contains(5)
                || appCache.locationPermissions.contains(6)))
    }

    fun trackCancelClick() {
        // Logs a fixed four-string event through the AnalyticsTracker singleton. No network check
        // and no view change happen here.
        AnalyticsTracker.instance
            .logEvent(
                "orders",
                "fluid_details", "button", "cancel"
            )
    }

    override fun retryRequest(apiEndPoint: String) {
        // Only the hdfluid endpoint is retried. Retries for the other endpoints are ignored. The
        // string must match the key passed to addToRequestQueue and handleError exactly.
        if (apiEndPoint == "patientdetails/hdfluid/patient/{patientMasterID}") {
            fetchHdFluidDetails()
        }
    }
}
