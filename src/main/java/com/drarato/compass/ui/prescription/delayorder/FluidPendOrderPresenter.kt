package com.drarato.compass.ui.prescription.delayorder

import android.content.Context
import android.os.Handler
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.PendOrderRequest
import com.drarato.compass.network.response.patientdetail.PendOrderResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.requests.PendOrderSubmitRequest
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlin.math.abs

/**
 * Presenter for pending a fluid weight order. The weight in kg is read and written through the
 * inherited getTextSize and setTextSize.
 */
class FluidPendOrderPresenter(
  context: Context?,
  private val view: PrescriptionNotesContract,
  performanceMonitor: PageTracker?,
  private val pendOrderUseCase: PendOrderSubmitRequest,
  rxSchedulersUtils: SchedulerTransformers,
  private var stringResourceProvider: StringProvider,
  private val appCache: AppSession,
) : RequestPresenter(context, performanceMonitor, rxSchedulersUtils), DynamicContainerCallbacks {

  /**
   * Created without a looper, so it uses the constructing thread's looper, and the delayed refresh
   * work runs on that thread.
   */
  private var handler = Handler() // To handle delayed message display
  private var weightKgPart: Int = 0 // Stores the weight in kg part as an Int
  private var weightTenthsPart: Int = 0 // Stores the weight in tenths of kg part as an Int
  private var weightKg: Float = 0f // Stores the weight in Float for computations and display
  private var initialWeightKg: Float = 0f // Stores the initial weight for comparison
  private var hasNewMessage: Boolean = false // Tracks if a new message is added
  /**
   * Starts with the please-take-note text and is handed to the view through getTextBuilder. This
   * class only appends to it.
   */
  private var messageBuilder: StringBuilder = StringBuilder(stringResourceProvider.getString(R.string.please_take_note)) // Holds the displayed message
  private var message: String = stringResourceProvider.getString(R.string.large_change) // The message for large weight changes

  /**
   * Sends the request stored by submit and shows the finished count. It does nothing when
   * checkNetwork reports a problem.
   */
  private fun pendOrderAndFinish(orderProperty: EditablePropertyItem) {
    if (checkNetwork(view)) return // Check network availability

    view.showProgress() // Notify session state change

    disposables.add(
      pendOrderUseCase.buildObservable()
        .compose(config.applySingleSchedulers())
        .doOnSubscribe { addToRequestQueue("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
        .subscribeBy(
          onSuccess = { response: PendOrderResponse? ->
            view.hideProgress() // Notify activity readiness
            // Check if the response contains a valid return object
            if (response?.returnObject != null) {
              // A null or empty errors list counts as success.
              if (response.returnObject?.errors.isNullOrEmpty()) {
                // Handle successful order completion
                response.returnObject?.pendedOrderCount?.let { pendedOrderCount ->
                  view.removeItem(pendedOrderCount) // Show finished count
                }
              } else {
                // Only the first returned error is shown.
                response.returnObject?.errors?.get(0)?.let {
                  // Show error for pending order
                  view.updateProperty(it.key, it.value, orderProperty)
                }
              }
            } else {
              // A missing returnObject is treated as a failure and shows the generic message.
              view.showErrorMessage(stringResourceProvider.getString(R.string.failed_to_process_order))
            }
          },
          onError = { throwable ->
            view.hideProgress() // Notify activity readiness despite error
            if (throwable is RetrofitException) {
              // Only RetrofitException gets a specific message, but every error still goes to
              // handleError.
              view.showErrorMessage(DataUtils.getErrorMessage(throwable)) // Show error message
            }
            handleError("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", throwable) // Handle error
          }
        ))
  }

  /**
   * Same flow as pendOrderAndFinish, but shows the pended count instead of the finished count.
   */
  private fun pendOrder(orderProperty: EditablePropertyItem) {
    if (checkNetwork(view)) return // Check network availability

    view.showProgress() // Notify session state change

    disposables.add(
      pendOrderUseCase.buildObservable()
        .compose(config.applySingleSchedulers())
        .doOnSubscribe { addToRequestQueue("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}") }
        .subscribeBy(
          onSuccess = { response: PendOrderResponse? ->
            view.hideProgress() // Notify activity readiness
            // Validate response to ensure no errors
            if (response?.returnObject != null) {
              if (response.returnObject?.errors.isNullOrEmpty()) {
                // Handle successful order pending
                response.returnObject?.pendedOrderCount?.let { pendedOrderCount ->
                  view.selectItem(pendedOrderCount) // Show pended count
                }
              } else {
                response.returnObject?.errors?.get(0)?.let {
                  // Show error for pending order
                  view.updateProperty(it.key, it.value, orderProperty)
                }
              }
            } else {
              view.showErrorMessage(stringResourceProvider.getString(R.string.failed_to_process_order))
            }
          },
          onError = { throwable ->
            view.hideProgress() // Notify activity readiness despite error
            if (throwable is RetrofitException) {
              view.showErrorMessage(DataUtils.getErrorMessage(throwable)) // Show error message
            }
            handleError("dialysisorder/pendorder/patient/{patientMasterID}/episodeofcare/{episodeOfCareID}", throwable) // Handle error
          }
        ))
  }

  /**
   * Both parts at 0, for example "0" and "0", count as no input.
   */
  private fun hasWeightInput(): Boolean {
    return weightKgPart > 0 || weightTenthsPart > 0 // Checks if weight input is present
  }

  private fun isWeightChangeLarge(): Boolean {
    // The change is relative to the new weight. For example, 80 to 77 gives 3/77 ≈ 0.039, which is
    // large. It is only called after the range check, so weightKg is at least 3 here.
    return abs(initialWeightKg - weightKg) / weightKg > 0.03f // Checks if weight change exceeds 3%
  }

  /**
   * Text that does not parse is logged and replaced with 0 instead of throwing.
   */
  override fun showDialog(weightKg: String, weightTenths: String) {
    // Converts the weight string inputs to integers

    try {
      this.weightKgPart = weightKg.toInt()
    } catch (e: NumberFormatException) {
      CrashlyticsLogger.recordException(Exception("Invalid number format for weight in kg: $weightKg"))
      this.weightKgPart = 0
    }

    try {
      this.weightTenthsPart = weightTenths.toInt()
    } catch (e: NumberFormatException) {
      CrashlyticsLogger.recordException(Exception("Invalid number format for weight in tenths of kg: $weightTenths"))
      this.weightTenthsPart = 0
    }
   // For example, "72" and "5" give 72.5.
   this.weightKg = this.weightKgPart + (this.weightTenthsPart / 10.0f) // Convert to float for display
  }

  override fun getTextBuilder(): StringBuilder {
    return messageBuilder // Return the current message
  }

  override fun updateProperty(
    patientMasterID: String,
    episodeOfCareID: String,
    orderProperty: EditablePropertyItem,
  ) {
    AnalyticsTracker.instance.logEvent(
      "labs_table",
      "fluid_details",
      "button",
      "pend_finish_order"
    ) // Log event for update with finish
    // The value is sent as weightKg.toString(), so 72.5f becomes "72.5".
    val pendOrderRequest = PendOrderRequest.Builder()
      .editablePropertyId(orderProperty.editablePropertyId)
      .editablePropertyValue(weightKg.toString())
      .fhirResourceId(orderProperty.fhirResourceID)
      .locationMasterId(appCache.referenceId)
      .build()
    // execute() takes no arguments, so these values must be submitted before it runs.
    pendOrderUseCase.requestValues = PendOrderSubmitRequest.PendOrderSubmitValues(patientMasterID, episodeOfCareID, pendOrderRequest) // Submit the pending order
    pendOrderAndFinish(orderProperty) // Execute pending order and finish
  }

  override fun isEditable(): Boolean {
    // Besides returning a result, this shows messages or hides the summary. The 3 and 500 passed
    // to the format must match isWeightInRange.
    return if (!isWeightInRange()) {
      // Show message if weight is out of range
      view.showMessage(String.format(stringResourceProvider.getString(R.string.pending_out_of_range_error_message), 3f, 500f))
      view.hideSummary() // Hide summary if input is invalid
      false
    } else {
      if (isWeightChangeLarge()) {
        // Append large change message if applicable
        if (!messageBuilder.contains(stringResourceProvider.getString(R.string.large_change))) messageBuilder.append(message)
        view.showNotes(messageBuilder) // Show notes
      }
      true
    }
  }

  /**
   * Each call cancels any earlier pending callback, so only the latest refresh runs, 3000 ms
   * later.
   */
  override fun refresh() {
    if (hasWeightInput()) view.refreshNotes()
    // Drop any pending delayed update before scheduling a new one
    handler.removeCallbacksAndMessages(null)
    handler.postDelayed({
      view.appendText(messageBuilder, message) // Append message to view
      // Short-circuits, so isEditable and its messages run only when a weight was entered.
      if (!hasWeightInput() || !isEditable()) view.hideSummary() // Hide summary if input is invalid or not editable
    }, 3000) // Show delayed message
  }

  override fun getTitle(): String {
    return message // Return the title message
  }

  override fun getTextSize(): Float {
    return this.weightKg // Return current weight in kg
  }

  /**
   * Also resets the baseline that isWeightChangeLarge compares against.
   */
  override fun setTextSize(textSize: Float) {
    this.weightKg = textSize // Update weight
    this.initialWeightKg = textSize // Store initial weight
  }

  override fun addProperty(
    patientMasterID: String,
    episodeOfCareID: String,
    orderProperty: EditablePropertyItem,
  ) {
    AnalyticsTracker.instance.logEvent(
      "labs_table",
      "fluid_details",
      "button",
      "pend_order"
    )
    val pendOrderRequest = PendOrderRequest.Builder()
      .editablePropertyId(orderProperty.editablePropertyId)
      .editablePropertyValue(weightKg.toString())
      .fhirResourceId(orderProperty.fhirResourceID)
      .locationMasterId(appCache.referenceId)
      .build()
    pendOrderUseCase.requestValues = PendOrderSubmitRequest.PendOrderSubmitValues(patientMasterID, episodeOfCareID, pendOrderRequest)
    pendOrder(orderProperty) // Execute pending order
  }

  override fun clear() {
    refresh() // Refresh the state
  }

  override fun retryRequest(which: String?) {}

  override fun showToast(message: String, context: Context) {
    // The message parameter hides the field of the same name. Each call puts a newline before the
    // field and a space after it, so later appends start on a new line.
    messageBuilder.append(message).also { hasNewMessage = true }
    this.message = "\n${this.message} "
    view.showSummary(messageBuilder) // Show summary message
  }

  /**
   * Both bounds are inclusive, so 3.0 and 500.0 are accepted.
   */
  fun isWeightInRange() = weightKg in 3f..500f // Returns true if the weight is within a valid range

  companion object
}
