/*
 * Collects a weight as whole kilograms and tenths in a dialog and passes it to a presenter, which
 * reports back through the PrescriptionNotesContract callbacks. newInstance packs the patient,
 * episode, property and alert flag into arguments. onCreateView builds the presenter and binding,
 * and onViewCreated then reads the arguments before wiring the text watchers, editor actions and
 * buttons. Each edit sends both fields to the presenter and refreshes it. A submit either goes to
 * the presenter or, when the delay alert flag is set, dismisses this dialog and opens an
 * EdwValueDialog. setListener must be called before any callback that reaches the FluidOrderView.
 */
package com.drarato.compass.ui.prescription.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.PendingOrderDialogBinding
import com.drarato.compass.ui.fluid.FluidOrderView
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerCallbacks
import com.drarato.compass.ui.prescription.delayorder.FluidPendOrderPresenter
import com.drarato.compass.ui.prescription.delayorder.PrescriptionNotesContract
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider

/**
 * Implements the contract the presenter calls back into, and View.OnClickListener so both buttons'
 * click lambdas can route through onClick by view id.
 */
class PendOrderWeightDialog : DialogFragment(),
    PrescriptionNotesContract,
    View.OnClickListener {

    private var binding: PendingOrderDialogBinding?=null
    /**
     * Throws if read before onCreateView assigns binding, so every view helper below depends on
     * the view having been inflated.
     */
    private val getBinding: PendingOrderDialogBinding get() = binding!!
    /**
     * Assigned in onCreateView; onViewCreated and every watcher and editor action call it, so they
     * must not run before the view exists.
     */
    private lateinit var presenter: DynamicContainerCallbacks
    /**
     * Set only through setListener; the error, cancel, item, property and EdwValueDialog paths all
     * read it and fail if it was never set.
     */
    private lateinit var listener: FluidOrderView
    private var isTablet : Boolean = false
    /**
     * True on phones, where onCreate forces portrait and onDestroy releases it again.
     */
    private var lockOrientation: Boolean = false
    /**
     * Assigned in onCreate only when a context is present; onCreateView passes it to the
     * presenter.
     */
    private lateinit var stringResourceProvider: ContextStringProvider
    /**
     * These four stay null or false until onViewCreated copies them from the arguments.
     */
    private var patientMasterId: String? = null
    private var episodeOfCare: String? = null
    private var orderProperty: EditablePropertyItem? = null
    /**
     * When true, both buttons dismiss and open an EdwValueDialog instead of sending the weight to
     * the presenter.
     */
    private var displayOrderDelayAlert: Boolean = false

    companion object Factory {
        /**
         * The bundle keys written here must match those read in onViewCreated; arguments survive
         * fragment recreation, unlike plain fields.
         */
        fun newInstance(
            patientMasterID: String,
            episodeOfCareID: String,
            orderProperty: EditablePropertyItem,
            displayOrderDelayAlert: Boolean
        )
                : PendOrderWeightDialog {
            val dialog = PendOrderWeightDialog()
            val args = Bundle()
            args.putString("patient_master_id", patientMasterID)
            args.putString("episode_of_care", episodeOfCareID)
            args.putParcelable("edw_value", orderProperty)
            args.putBoolean("display_order_delay_alert", displayOrderDelayAlert)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Runs after onViewCreated has read the arguments, so setPendingValueText sees the text size
     * derived from the property value.
     */
    private fun initViews() {
        getBinding.weightKg.requestFocus()

        getBinding.pendAndFinishOrderBtn.setOnClickListener {  onClick(getBinding.pendAndFinishOrderBtn )}
        getBinding.pendOrderBtn.setOnClickListener { onClick(getBinding.pendOrderBtn)}
        setPendingValueText()
        addWeightWatcher(getBinding)
        addTenthsWatcher(getBinding)
        setupTenthsEditorAction(getBinding)
        setupWeightEditorAction(getBinding)

        // Only the first warning of the property is shown as a toast; an empty or missing list
        // shows nothing.
        context?.also { ctx ->
            val warns = orderProperty?.warnings
            if(!warns.isNullOrEmpty()){
                val warnings = warns
                presenter.showToast(warnings.first(),ctx)
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun isWeightEmpty() : Boolean{
        // Counts as empty only when both fields are blank, so "72" with blank tenths is a valid
        // entry.
        return getBinding.weightKg.text.isEmpty() && getBinding.weightKgTenths.text.isEmpty()
    }
    /**
     * Tablets get a fixed width; phones get a fraction of the screen width.
     */
    private fun updateLayoutForOrientation() {

       if(context!=null){
        if(isTablet){
            setDialogWidthFixed()
        }
        else{
            setDialogWidthRelative()
        }
    }}

    /**
     * Both buttons are always switched together; hideSummary turns them off and refreshNotes turns
     * them back on.
     */
    private fun setActionsEnabled(enabled:Boolean){
        with(getBinding){
            with(pendAndFinishOrderBtn){
                isEnabled = enabled
                isClickable = enabled
            }
            with(pendOrderBtn) {
                isEnabled = enabled
                isClickable = enabled
            }
        }
    }
    /**
     * A 1080 px wide screen gives 972 px in portrait (0.9) or 648 px in landscape (0.6); the
     * attributes are written back so the window applies the new width.
     */
    private fun setDialogWidthRelative() {
        val sizeParams = dialog?.window?.attributes
        val display = UiUtils.getDisplayMetrics(context)
        context?.also { con ->
            val ratio = if (UiUtils.isLandscape(con)) {
                0.6
            } else {
                0.9
            }
            sizeParams?.width = (display.widthPixels * ratio).toInt()
        }
        dialog?.window?.attributes = sizeParams
    }

    /**
     * The 460 dp width is turned into pixels by UiUtils.dpToPx for the current context.
     */
    private fun setDialogWidthFixed() {
        val sizeParams = dialog?.window?.attributes
        context?.also { con -> sizeParams?.width = UiUtils.dpToPx(con, 460f).toInt() }
        dialog?.window?.attributes = sizeParams
    }

    /**
     * Reacts only to a hardware Enter key event, since actionId is ignored here. An empty weight
     * shows the presenter's text and consumes the key. A non-editable presenter also consumes it.
     * After an update it returns false so the default handling still runs.
     */
    private fun setupWeightEditorAction(binding: PendingOrderDialogBinding){
        binding.weightKg.setOnEditorActionListener { _, _, event ->
            val isEnterKey = event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (isEnterKey) {
                if (!isWeightEmpty()) {
                    if (presenter.isEditable()) {
                        propertyArgs()?.let { (id, index, orderProperty) ->
                            presenter.updateProperty(id, index, orderProperty)
                        }
                        return@setOnEditorActionListener false
                    }
                    return@setOnEditorActionListener true
                }
                appendFromPresenter()
                return@setOnEditorActionListener true
            }
            false
        }
    }
    /**
     * Also accepts IME_ACTION_DONE, which arrives with a null event, so the soft keyboard's Done
     * button submits from the tenths field.
     */
    private fun setupTenthsEditorAction(binding: PendingOrderDialogBinding){
        binding.weightKgTenths.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey = event?.keyCode == KeyEvent.KEYCODE_ENTER
            if ((actionId == EditorInfo.IME_ACTION_DONE) || isEnterKey) {
                if (!isWeightEmpty()) {
                    if (presenter.isEditable()) {
                        propertyArgs()?.let { (id, index, orderProperty) ->
                            presenter.updateProperty(id, index, orderProperty)
                        }
                        return@setOnEditorActionListener false
                    }
                    return@setOnEditorActionListener true
                }
                appendFromPresenter()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Rebuilds the validation text from the presenter's message builder, with its title passed as
     * the suffix to strip.
     */
    private fun appendFromPresenter(){
        val message = presenter.getTextBuilder()
        val largeMessage = presenter.getTitle()
        appendText(message,largeMessage)
    }

    // Returns the patient, episode and property arguments only when all of them are present.
    private fun propertyArgs(): Triple<String, String, EditablePropertyItem>? {
        val patientMasterId = this.patientMasterId ?: return null
        val episodeOfCare = this.episodeOfCare ?: return null
        val property = orderProperty ?: return null
        return Triple(patientMasterId, episodeOfCare, property)
    }
    /**
     * Each tenths edit redraws the notes and sends both field values to the presenter.
     */
    private fun addTenthsWatcher(binding: PendingOrderDialogBinding) {
        binding.weightKgTenths.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                appendFromPresenter()
                // Only disables the buttons here; they come back through refreshNotes, for example
                // from hideProgress.
                if (isWeightEmpty()) {
                    setActionsEnabled(false)
                }
                presenter.showDialog(
                    binding.weightKg.text.toString(),
                    binding.weightKgTenths.text.toString()
                )
                presenter.refresh()

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }
    /**
     * Each kilogram edit redraws the notes, strips any dot and sends both field values to the
     * presenter.
     */
    private fun addWeightWatcher(binding: PendingOrderDialogBinding){
        binding.weightKg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                appendFromPresenter()
                if (isWeightEmpty()) {
                    setActionsEnabled(false)
                }

                // Typing "72." sets the field to "72" and moves focus to tenths. setText fires
                // this watcher again, but the second pass has no dot, so it does not repeat.
                val text = s.toString()
                val newText = text.replace(".", "")
                if(text.contains(".")){
                    binding.weightKgTenths.requestFocus()
                    binding.weightKg.setText(newText)
                }
                presenter.showDialog(
                    binding.weightKg.text.toString(),
                    binding.weightKgTenths.text.toString()
                )
                presenter.refresh()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A third character, as in "100", moves focus to the tenths field automatically.
                if(s.length>=3){
                    binding.weightKgTenths.requestFocus()
                }

            }


        })
    }
    /**
     * Returns silently if any argument is missing. With no activity there is no transaction, so
     * nothing is shown.
     */
    private fun showOrderDialog(presentationContext: String) {
        val propertyArgs = propertyArgs() ?: return

        val (patientMasterId, episodeOfCare, property) = propertyArgs

        val ft = activity?.supportFragmentManager?.beginTransaction()

        // The current text size from the presenter is handed on so the next dialog starts from the
        // same value.
        val dialog = EdwValueDialog.Factory.newInstance(
            patientMasterId,
            episodeOfCare,
            property,
            presenter.getTextSize()
        )
        // The same FluidOrderView is passed on, so results from EdwValueDialog reach the view that
        // opened this dialog.
        dialog.setListener(listener)
        dialog.setPresentationContext(presentationContext)
        dialog.isCancelable = true
        if (ft != null) {
            dialog.show(ft, EdwValueDialog.TAG)
        }

    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isTablet stays false without a context, which then also locks the orientation.
        context?.also {
            isTablet = UiUtils.isTablet(it)
            stringResourceProvider = ContextStringProvider(it)
        }
        lockOrientation = !isTablet
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
        activity?.also {
            if (lockOrientation) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * A new presenter is built each time the view is created, with the context, this contract, a
     * page tracker, the pending-order endpoint and the session.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val context = context
        val pageTracker = PageLoadTracker("fluid details")
        val api = ApiEndpoints.getPendingDialysisOrder()
        val schedulerTransformer = SchedulerTransformers()

        presenter = FluidPendOrderPresenter(
            context, this, pageTracker, api, schedulerTransformer, stringResourceProvider, AppSession.getInstance()
        )
        binding = PendingOrderDialogBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    /**
     * Re-enables both buttons that showProgress disabled and hides the spinner.
     */
    override fun hideProgress() {
        refreshNotes()
        getBinding.progressBar.visibility = View.INVISIBLE
    }

    /**
     * A null error becomes the text "null" through toString before reaching the listener; the
     * dialog then closes.
     */
    override fun showErrorMessage(error: String?) {
        listener.showError(error.toString())
        dismiss()
    }

    /**
     * Shows the notes in steel and tints the kilogram field blue, matching appendText's normal
     * state.
     */
    override fun showNotes(message: StringBuilder) {
        context?.also { ctx ->
            val color = ContextCompat.getColor(ctx, R.color.steel)
            val moreDetails = getBinding.pendOrderValidationTv
            moreDetails.setTextColor(color)
            moreDetails.text = message
            getBinding.pendOrderValidationTv.visibility = View.VISIBLE
        }
        context?.also { ctx ->
            val color = ContextCompat.getColor(ctx, R.color.bright_sky_blue_secondary)
            getBinding.weightKg.backgroundTintList =
                ColorStateList.valueOf(color)
        }

    }

    override fun showSummary(message: StringBuilder) {
        getBinding.pendOrderValidationTv.text = message
    }

    override fun hideSummary() {

        setActionsEnabled(false)

    }
    /**
     * Shows the message in red and tints the kilogram field with the same red.
     */
    override fun showMessage(message: String){
        context?.also { ctx ->
            val color = ContextCompat.getColor(ctx,R.color.labs_table_red)
            val moreDetails = getBinding.pendOrderValidationTv
            moreDetails.setTextColor(color)
            moreDetails.text = message
            getBinding.pendOrderValidationTv.visibility = View.VISIBLE
            getBinding.weightKg.backgroundTintList = ColorStateList.valueOf(color)
        }
    }
    @SuppressLint("SetTextI18n")
    fun setPendingValueText() {
        context?.also { ctx ->
            val  tv = getBinding.pendOrderCurrentValueTv
            val text = ctx.getString(R.string.pending_current_value_edw)
            tv.text = String.format(text, presenter.getTextSize())
        }
    }
    /**
     * Passes the pended order count to the listener, then closes the dialog.
     */
    override fun removeItem(pendedOrderCount: Int) {
        listener.onTabSelected(pendedOrderCount)
        dismiss()
    }

    /**
     * Passes the order count to the listener, then closes the dialog.
     */
    override fun selectItem(numberOfOrders: Int) {
        listener.onRowClicked(numberOfOrders)
        dismiss()
    }

    override fun refreshNotes() {
        setActionsEnabled(true)
    }
    /**
     * Runs only on cancel (back press or outside touch), not on the dismiss() calls in this class,
     * so those paths do not clear the selection.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.clearSelection()
    }
    fun setListener(listener: FluidOrderView) {
        this.listener=listener
    }

    override fun showProgress() {
        // Actions stay off and the progress bar stays visible until hideProgress reverses both.
        hideSummary()
        getBinding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Closes first, then forwards the edited property together with the delay alert flag read from
     * the arguments.
     */
    override fun updateProperty(
        key: String,
        value: String,
        orderProperty: EditablePropertyItem
    ) {
        dismiss()
        listener.onPropertyEdited(
            key, value,orderProperty, displayOrderDelayAlert
        )
    }

    /**
     * With no warnings on the property the text is cleared. Otherwise the largeWarningMessage
     * suffix is removed, so "A\nB" with "B" shows "A\n", and a message without that suffix shows
     * unchanged.
     */
    override fun appendText(warningMessage: StringBuilder, largeWarningMessage: String) {
        context?.also { ctx ->
            val color = ContextCompat.getColor(ctx, R.color.steel)
            val moreDetails = getBinding.pendOrderValidationTv
            moreDetails.setTextColor(color)
            val warns = orderProperty?.warnings
            if(warns.isNullOrEmpty()){
                moreDetails.text = ""
            }
            else {
                moreDetails.text = warningMessage.removeSuffix(largeWarningMessage)
            }
        }
        context?.also { ctx ->
            val color = ContextCompat.getColor(ctx, R.color.bright_sky_blue_secondary)
            getBinding.weightKg.backgroundTintList =
                ColorStateList.valueOf(color)
        }
    }


    @SuppressLint("InflateParams")
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
    /**
     * Both buttons need a non-empty weight and an editable presenter; with an empty weight they
     * redraw the notes, and a non-editable presenter ignores the click.
     */
    override fun onClick(view: View) {
        when (view.id) {

            // Sends the weight as an update, or with the delay alert set closes and opens
            // EdwValueDialog in the pend-and-finish context.
            R.id.pend_and_finish_order -> {
                    if (!isWeightEmpty()) {
                        if (presenter.isEditable()) {
                            if(!displayOrderDelayAlert){
                                propertyArgs()?.let { (id, index, orderProperty) ->
                                    presenter.updateProperty(id, index, orderProperty)
                                }
                            }
                            else{
                                dismiss()
                                showOrderDialog("PendAndFinishOrderContext")
                            }

                        }
                    }
                    else {
                        appendFromPresenter()
                    }
            }
            // Clears the presenter before adding the property, or with the delay alert set closes
            // and opens EdwValueDialog in the pend context.
            R.id.pend_order -> {
                    if (!isWeightEmpty()) {
                        if (presenter.isEditable()) {
                            if(!displayOrderDelayAlert){
                                presenter.clear()
                                propertyArgs()?.let { (id, index, orderProperty) ->
                                    presenter.addProperty(id, index, orderProperty)
                                }
                            }
                            else{
                                dismiss()
                                showOrderDialog("PendOrderContext")
                            }
                        }
                    }
                    else{
                        appendFromPresenter()
                    }
                }
        }
    }

    /**
     * Recomputes the dialog width for the new orientation before the base class handles the
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateLayoutForOrientation()
        super.onConfigurationChanged(newConfig)
        super.onResume()
    }

    /**
     * Only tablets recompute the width here; phones get theirs in onViewCreated.
     */
    override fun onResume() {
        context?.also {
            if(isTablet){
                updateLayoutForOrientation()
            }
        }
        super.onResume()
    }

    /**
     * Lets the activity rotate freely again after a phone-locked dialog goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.also {
            if (lockOrientation) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Arguments are read before the layout and views are set up, since initViews relies on them.
     * The property value must parse as a float, or toFloat throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.also {
            orderProperty = it.getParcelable("edw_value")
            patientMasterId = it.getString("patient_master_id")
            episodeOfCare = it.getString("episode_of_care")
            displayOrderDelayAlert = it.getBoolean("display_order_delay_alert")
            orderProperty?.value?.let { value->  presenter.setTextSize(value.toFloat())}
        }
        updateLayoutForOrientation()
        initViews()
    }

}
