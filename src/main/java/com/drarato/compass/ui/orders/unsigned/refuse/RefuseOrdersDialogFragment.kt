/*
 * Shows a dialog that asks the user to pick one of four refusal reasons for one or more orders and
 * passes the choice to a registered listener. newInstance puts the order count in the arguments.
 * onCreate reads that count and builds the reason list and its adapter before any view exists.
 * onViewCreated binds the views, picks the texts by count and starts with Continue disabled. The
 * adapter then turns the button on or off through onContinueEnabled and onContinueDisabled. Clicks
 * go either to onRefuseConfirmed with the selected reason id or to onRefuseCancelled, and the
 * width is reapplied on resume and on configuration change.
 */
package com.drarato.compass.ui.orders.unsigned.refuse

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.orders.adapters.RefuseOrderAdapter
import com.drarato.compass.ui.orders.unsigned.model.RefuseOrderModel
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider

class RefuseOrdersDialogFragment
    : DialogFragment(),
    View.OnClickListener,
    RefuseOrderAdapter.RefuseOrderListener {

    private lateinit var refuseOrdersDialogTitle: TextView
    private lateinit var refuseOrdersDialogMessage: TextView
    // Set only through setOnDialogActionListener; while it is null, cancel and button clicks are
    // silently ignored.
    private var dialogActionListener: DialogActionListener? = null
    private lateinit var continueBtn: Button
    private lateinit var stringResourceProvider: ContextStringProvider
    // Stays 0 when no arguments were supplied; 0 and 1 both lead to the single-order texts.
    private var ordersCount: Int = 0

    private var adapter: RefuseOrderAdapter? = null

    interface DialogActionListener {
        fun onRefuseConfirmed(reason: Int)
        fun onRefuseCancelled()
    }

    // Back press or an outside touch reports the same onRefuseCancelled as the Cancel button.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dialogActionListener?.onRefuseCancelled()
    }

    // Screen width changes with rotation, so the dialog width is recomputed before the superclass
    // handles the change.
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogWidth()
        super.onConfigurationChanged(newConfig)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // This class never dismisses the dialog itself on a click; it only notifies the listener,
        // which decides what happens next.
        dialogActionListener?.run {
            when (v.id) {
                R.id.refuse_orders_cancel_btn -> onRefuseCancelled()
                R.id.refuse_orders_continue_btn -> {
                    // -1 means either there is no adapter or nothing is selected.
                    val selectedItem = getSelectedReasonId()
                    // continue button is disabled in case de user has not made a selection
                    // this is just to double check
                    if (selectedItem != -1) {
                        onRefuseConfirmed(selectedItem)
                    }
                }
            }
        }
    }

    // The ids 1 to 4 are the values onRefuseConfirmed receives, and the list order here is the
    // display order.
    private fun buildRefuseReasons(): List<RefuseOrderModel> {
        val reasons = mutableListOf<RefuseOrderModel>()
        RefuseOrderModel(stringResourceProvider.getString(R.string.refuse_order_not_as_ordered), 1).also {
            reasons.add(it)
        }
        RefuseOrderModel(stringResourceProvider.getString(R.string.refuse_order_entered_in_error), 2).also{
            reasons.add(it)
        }
        RefuseOrderModel(stringResourceProvider.getString(R.string.refuse_order_not_my_patient), 3).also{
            reasons.add(it)
        }
        RefuseOrderModel(stringResourceProvider.getString(R.string.refuse_order_not_my_order), 4).also{
            reasons.add(it)
        }

        return reasons
    }

    private fun getSelectedReasonId(): Int {
        return adapter?.getSelectedItemId() ?: -1
    }

    private fun readArguments() {
        this.arguments?.let {
            // getInt yields 0 when the key is absent.
            ordersCount = it.getInt(REFUSE_ORDERS_COUNT_DATA_KEY)
        }
    }

    // The adapter calls these as the selection changes, which keeps Continue in step with whether
    // a reason is picked.
    override fun onContinueEnabled() {
        setContinueEnabled(true)
    }

    override fun onContinueDisabled() {
        setContinueEnabled(false)
    }

    private fun setupAdapter(refuseOrderModelList: List<RefuseOrderModel>) {
        adapter = RefuseOrderAdapter(refuseOrderModelList, this)
    }

    // continueBtn is assigned in onViewCreated, so this throws if the adapter calls back before
    // the view exists.
    private fun setContinueEnabled(enabled: Boolean) {
        continueBtn.isEnabled = enabled
    }

    // Does nothing when the fragment has no context; tablets get a fixed width and other devices a
    // share of the screen.
    private fun updateDialogWidth() {
        context?.let {context ->
            if (UiUtils.isTablet(context)) {
                setDialogWidthFixed()
            } else {
                setDialogWidthByScreen()
            }
        }
    }

    private fun setDialogWidthByScreen() {
        dialog?.window?.attributes?.let { params ->
            context?.let { context ->
                val displayMetrics = UiUtils.getDisplayMetrics(context)
                // For example, a screen 1080 px wide gives 1080 × 0.90 = 972 px.
                val dialogWidth =
                    (displayMetrics.widthPixels * MULTIPLIER_WIDTH_PERCENTAGE).toInt()
                params.width = dialogWidth
                // Assigning the attributes back to the window applies the new width.
                dialog?.window?.attributes = params
            }
        }
    }

    private fun setDialogWidthFixed() {
        dialog?.window?.attributes?.let { params ->
            context?.let { context ->
                params.width = UiUtils.dpToPx(context, FIXED_WIDTH).toInt()
                dialog?.window?.attributes = params
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // buildRefuseReasons below needs stringResourceProvider, which is set only when a context
        // is present; without one the lateinit read throws.
        context?.run {
            stringResourceProvider = ContextStringProvider(this)
        }
        readArguments()
        // The adapter is created once here rather than with the view, and onViewCreated attaches
        // this same instance.
        setupAdapter(buildRefuseReasons())
        // The style must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.refuse_orders_dialog_fragment, container, false)
    }

    override fun onResume() {
        // By onResume the dialog window exists, so its attributes can be changed.
        updateDialogWidth()
        super.onResume()
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.refuse_orders_rv)
        val cancelBt = view.findViewById<Button>(R.id.refuse_orders_cancel_btn)
        continueBtn = view.findViewById(R.id.refuse_orders_continue_btn)
        refuseOrdersDialogTitle = view.findViewById(R.id.refuse_orders_title_tv)
        refuseOrdersDialogMessage = view.findViewById(R.id.refuse_orders_message_tv)

        cancelBt.setOnClickListener(this)
        continueBtn.setOnClickListener(this)

        updateTexts()
        // Continue starts disabled until the adapter reports a selection.
        setContinueEnabled(false)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
    }

    fun setOnDialogActionListener(dialogActionListener: DialogActionListener){
        this.dialogActionListener = dialogActionListener
    }

    private fun updateTexts() {
        // For example, 3 orders formats the multi-order title with 3, while 1 or 0 uses the fixed
        // single-order strings.
        if (ordersCount > 1) {
            refuseOrdersDialogTitle.text =
                context?.resources?.getString(
                    R.string.refuse_multiple_orders_dialog_title,
                    ordersCount
                )
            refuseOrdersDialogMessage.text =
                getString(R.string.refuse_multiple_orders_dialog_message)
        } else {
            refuseOrdersDialogTitle.text = getString(R.string.refuse_single_order_dialog_title)
            refuseOrdersDialogMessage.text = getString(R.string.refuse_single_order_dialog_message)
        }
    }

    companion object {
        @JvmField
        val TAG: String = RefuseOrdersDialogFragment::class.java.name
        private const val MULTIPLIER_WIDTH_PERCENTAGE = 0.90
        private const val REFUSE_ORDERS_COUNT_DATA_KEY = "refuse_orders_count"
        private const val FIXED_WIDTH = 460F

        @JvmStatic
        fun newInstance(ordersCount: Int): RefuseOrdersDialogFragment {
            val refuseOrderDialogFragment =
                RefuseOrdersDialogFragment()
            refuseOrderDialogFragment.let {
                val args = Bundle()
                args.putInt(REFUSE_ORDERS_COUNT_DATA_KEY, ordersCount)
                it.arguments = args
            }

            return refuseOrderDialogFragment
        }
    }
}
