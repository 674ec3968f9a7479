/*
 * Drives the fluid details table screen. loadFluidDetails stores the patient and episode IDs and
 * fetches the fluid table. On success the response is mapped into rows, headers and cells for
 * FluidTableView, and a second request for editable order properties follows when
 * isFluidEditAllowed passes. updateOrderProperty validates one editable property, then shows
 * either a warning built from the first error or the property dialog. Each request first calls
 * checkNetwork, shows progress, registers its endpoint string with addToRequestQueue, adds its
 * subscription to disposables and passes failures to handleError under the same string, which
 * retryRequest matches against.
 */
package com.drarato.compass.ui.fluiddetails

import android.content.Context
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.patientdetail.EditableOrderPropertiesResponse
import com.drarato.compass.network.response.patientdetail.PdFluidDetailsResponse
import com.drarato.compass.network.response.patientdetail.ValidateOrdersResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.requests.EditableOrderPropertiesFetcher
import com.drarato.compass.ui.patientdetails.requests.PdFluidDetailsRequest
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
 * A presenter for the fluid details table screen
 */
class FluidDetailsPresenter(
    val context: Context?,
    private val view: FluidTableView,
    pageTracker: PageTracker?,
    private val pdFluidDetailsUseCase: PdFluidDetailsRequest,
    private val validateOrdersUseCase: ValidateOrdersFetcher,
    private val editableOrderPropertiesUseCase: EditableOrderPropertiesFetcher,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker,
    private val appCache: AppSession
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * Used as the log tag whenever a RetrofitException is logged by any of the three requests.
     */
    private val tag = FluidDetailsPresenter::class.java.name

    /**
     * These three hold the last mapped table; each successful fluid fetch with a non-null
     * returnObject overwrites all of them.
     */
    private var fluidRows: List<TextCell> = emptyList()
    private var fluidHeaders: List<DataCell> = emptyList()
    private var fluidCells: List<List<TableCell>> = emptyList()

    /**
     * Set only by loadFluidDetails and read by refreshFluidDetails, so reading them before
     * loadFluidDetails runs throws UninitializedPropertyAccessException. updateOrderProperty takes
     * its own IDs and does not read these.
     */
    lateinit var patientMasterID: String
    lateinit var episodeOfCareID: String
    /**
     * Assigned only to true, when a fluid response carries the "ShowWeekDay" flag; nothing here
     * sets it back to false, so it stays true for later loads.
     */
    var showWeekDay = false
        private set

    /**
     * Called only after a successful fluid fetch, so the lateinit IDs are set by then; the request
     * values must be assigned before fetchEditableOrderProperties builds its observable.
     */
    private fun refreshFluidDetails() {
        val editableOrderPropertiesValues =
            EditableOrderPropertiesFetcher.EditableOrderPropertiesValues(patientMasterID, episodeOfCareID)
        editableOrderPropertiesUseCase.requestValues = editableOrderPropertiesValues
        fetchEditableOrderProperties()
    }

    private fun fetchEditableOrderProperties() {
        // When checkNetwork returns true, the method returns before showing progress or
        // subscribing.
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        // The subscription is kept in disposables. The endpoint string passed to addToRequestQueue
        // matches the one given to handleError, but retryRequest has no branch for it.
        disposables.add(
                editableOrderPropertiesUseCase.createObservable()
                    .compose(config.maybeTransformer())
                    .doOnSubscribe { addToRequestQueue("patientdetails/editableproperties/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
                    .subscribeBy(
                onError = { throwable: Throwable ->
                    view.hideProgress()
                    if (throwable is RetrofitException) {
                        // Only a RetrofitException is logged and shown as a message; any other
                        // throwable goes straight to handleError with no message.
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
                    if (listOf(response?.returnObject).all { it != null }) {
                        val editableProperties = response?.returnObject?.editableProperties
                        val displayOrderDelayAlert = response?.returnObject?.displayOrderDelayAlert
                        // Both fields must be present; if either is null the properties are not
                        // shown, and the progress spinner is already hidden.
                        if (listOf(editableProperties, displayOrderDelayAlert).all { it != null }) {
                            val editableOrderProperty:
                                List<EditablePropertyItem> =
                                EditablePropertyMapper().toEditablePropertyItems(
                                    editableProperties!!
                                )
                            // The mapped items and the delay-alert flag go to the view together,
                            // so the later validation can pass the same flag back through
                            // updateOrderProperty.
                            view.showProperties(
                                editableOrderProperty,
                                displayOrderDelayAlert!!
                            )
                        }
                    }
                }
            )
        )
    }

    /**
     * Relies on updateOrderProperty having set validateOrdersUseCase.requestValues first; the item
     * and flag are only carried through to the view calls.
     */
    private fun validateOrder(editablePropertyItem: EditablePropertyItem, displayOrderDelayAlert: Boolean) {
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        disposables.add(
                validateOrdersUseCase.createObservable()
                    .compose(config.maybeTransformer())
                    .doOnSubscribe { addToRequestQueue("order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}") }
                    .subscribeBy(
                onError = { throwable: Throwable ->
                    view.hideProgress()
                    if (throwable is RetrofitException) {
                        Logger.logException(tag, throwable)
                        view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                    }
                    // A failed validation also shows no records, not just the edit.
                    view.showNoRecords()

                    handleError(
                        "order/validate/patient/{patientMasterID}/location/{locationMasterID}/episodeofcare/{episodeOfCareID}/editableproperty/{editablePropertyID}",
                        throwable
                    )
                },
                onSuccess = { response: ValidateOrdersResponse? ->
                    view.hideProgress()
                    if (listOf(response?.returnObject).all { it != null }) {
                        // With errors present, only the first error is shown. A new value, when
                        // present, is set first.
                        if (!response?.returnObject?.errors.isNullOrEmpty()) {
                            // Only index 0 is read; the isNullOrEmpty check above guarantees at
                            // least one element, though that element may itself be null.
                            val errors = response?.returnObject?.errors?.get(0)
                            val newEditablePropertyValue =
                                response?.returnObject?.newEditablePropertyValue?.value
                            // A null first error shows nothing at all, not even a new value.
                            if (errors != null) {
                                newEditablePropertyValue?.let { editablePropertyItem.value = it }
                                view.showOrderStatusWarning(
                                    errors!!.key,
                                    errors.value,
                                    editablePropertyItem,
                                    displayOrderDelayAlert
                                )
                            }
                        } else {
                            // With no errors, the dialog opens only when a new value is returned.
                            // Example: newEditablePropertyValue.value is null, so the item keeps
                            // its old value and no dialog or message appears.
                            response?.returnObject?.newEditablePropertyValue?.value
                                ?.let {
                                    editablePropertyItem.value = it
                                    view.showPropertyDialog(editablePropertyItem, displayOrderDelayAlert)
                                }
                        }
                    } else {
                        // Context is nullable, so the message passed to the view may be null when
                        // no context was given.
                        view.showErrorMessage(
                            context?.getString(R.string.failed_to_process_order)
                        )
                    }
                }
            )
        )
    }

    /**
     * Uses pdFluidDetailsUseCase.requestValues as set by loadFluidDetails; retryRequest also calls
     * this directly with whatever values were last set.
     */
    private fun fetchPdFluidDetails() {
        if (checkNetwork(view)) {
            return
        }
        view.showProgress()
        disposables.add(
                pdFluidDetailsUseCase.buildObservable()
                    .compose(config.maybeTransformer())
                    .doOnSubscribe { addToRequestQueue("patientdetails/pd-fluid/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
                    .subscribeBy(
                onError = { throwable: Throwable ->
                    view.hideProgress()
                    if (throwable is RetrofitException) {
                        Logger.logException(tag, throwable)
                        view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                    }
                    view.showNoRecords()
                    handleError(
                        "patientdetails/pd-fluid/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}",
                        throwable
                    )
                },
                onSuccess = { response: PdFluidDetailsResponse? ->
                    view.hideProgress()
                    if (listOf(response?.returnObject).all { it != null }) {
                        // Comparing with true treats a null returnObject, fluidTable or flags list
                        // as flag absent.
                        if (response?.returnObject
                            ?.fluidTable?.flags?.contains("ShowWeekDay") == true
                        ) {
                            showWeekDay = true
                        }
                        // The non-null assertion holds because the enclosing check already proved
                        // returnObject non-null, so response cannot be null here.
                        val fluidDetails = FluidTableMapper().buildFluidTable(response!!)
                        // buildFluidTable returns a positional list: index 0 holds the rows, 1 the
                        // headers and 2 the cells. These casts are unchecked, so the mapper must
                        // keep that order and those element types.
                        fluidRows = fluidDetails[0] as List<TextCell>
                        fluidHeaders = fluidDetails[1] as List<DataCell>
                        fluidCells = fluidDetails[2] as List<List<TableCell>>

                        // The table is shown only when headers and cells are both non-empty.
                        // Empty rows alone do not clear it.
                        if (fluidHeaders.isEmpty() || fluidCells.isEmpty()) {
                            // Progress was already hidden at the top of onSuccess; calling
                            // hideProgress again here is harmless either way.
                            view.hideProgress()
                            view.showNoRecords()
                        } else {
                            view.hideProgress()
                            view.showTable(fluidRows, fluidHeaders, fluidCells)

                            // The "units" flag shows the units column of a table that has
                            // already been shown.
                            if (response.returnObject
                                ?.fluidTable?.flags?.contains("units") == true
                            ) {
                                view.showUnitsColumn()
                            }
                        }
                        // Runs whether or not the table was shown, so editable properties are
                        // fetched even when the screen shows no records.
                        if (isFluidEditAllowed()) {
                            refreshFluidDetails()
                        }
                    } else {
                        // A null returnObject shows no records and skips the editable-properties
                        // request.
                        view.showNoRecords()
                    }
                }
            )
        )
    }

    /**
     * Builds the validation values from the arguments and session. Example: referenceId converts
     * to 12 and editablePropertyId is null, giving location 12 and property 0; a null referenceId
     * also gives 0.
     */
    fun updateOrderProperty(
        patientMasterID: String,
        orderProperty: EditablePropertyItem,
        displayOrderDelayAlert: Boolean,
        episodeOfCareID: String
    ) {
        val validateOrdersValues =
            ValidateOrdersFetcher.ValidateOrdersValues(
                patientMasterID,
                appCache.referenceId?.toInt() ?: 0,
                episodeOfCareID,
                orderProperty.editablePropertyId ?: 0
            )
        // Must be set before validateOrder, which subscribes to validateOrdersUseCase using these
        // values.
        validateOrdersUseCase.requestValues = validateOrdersValues
        validateOrder(orderProperty, displayOrderDelayAlert)
    }

    /**
     * Entry point for the screen: the IDs are stored first so the later editable-properties
     * request can reuse them after the fluid fetch succeeds.
     */
    fun loadFluidDetails(patientMasterID: String, episodeOfCareID: String) {
        this.patientMasterID = patientMasterID
        this.episodeOfCareID = episodeOfCareID
        pdFluidDetailsUseCase.requestValues =
            PdFluidDetailsRequest.PdFluidDetailsValues(patientMasterID, episodeOfCareID)
        fetchPdFluidDetails()
    }

    /**
     * Editing needs feature 6 in the session plus location permission 5 or 6. Example: features
     * contains 6 and locationPermissions contains only 6, so this returns true; without feature 6
     * it returns false whatever the permissions.
     */
    fun isFluidEditAllowed(): Boolean {
        val editIsEnabled = appCache.features.contains(6)
        return editIsEnabled &&
                (
                    appCache.locationPermissions.contains(5) ||
                        appCache.locationPermissions.contains(6)
                    )
    }

    /**
     * Sends a fixed analytics event; it does not touch presenter state or the view.
     */
    fun trackCancelClick() {
        AnalyticsTracker.instance.logEvent("orders", "fluid_details", "button", "cancel")
    }

    /**
     * Only the fluid endpoint string has a branch. The editable-properties and validation strings
     * match nothing, so a retry for them does nothing.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "patientdetails/pd-fluid/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}" -> fetchPdFluidDetails()
        }
    }
}
