/*
 * Shows a list of auto-populate templates in a dialog and reports the user's choice to an
 * AutoPopulateListener. Factory.create puts the items into the arguments. onCreate reads them
 * back, adds a blank template entry as the last row and builds the adapter, which onViewCreated
 * attaches to the RecyclerView. The adapter turns the apply button on and off through
 * onApplyEnabled and onApplyDisabled, and the button starts disabled. Apply reports the checked
 * row, or -1 for the blank row. Cancel, whether by button or by cancelling the dialog, calls
 * onCancelled. The width is set again in onResume and on configuration changes.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.annotation.NonNull
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.patientdetails.adapters.AutoPopulateAdapter
import com.drarato.compass.ui.patientdetails.model.AutoPopulateModel
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider

/**
 * Dialog responsible for displaying auto populate options
 * and performing apply or cancel operations for TCM workflow.
 */
class AutoPopulateDialog : DialogFragment(), View.OnClickListener,
    AutoPopulateAdapter.ApplyButtonEnabledListener {
    /**
     * Built once in onCreate. It stays null if the arguments or the list in them are missing; the
     * RecyclerView then has no adapter and apply reports nothing.
     */
    private var adapter: AutoPopulateAdapter? = null
    /**
     * The factory does not set this, so callers must register it through setListener. Without it,
     * button clicks are ignored and cancelling reports nothing.
     */
    private var listener: AutoPopulateListener? = null
    /**
     * Assigned in onViewCreated, so setApplyEnabled, and the adapter callbacks that use it, need
     * the view to exist first.
     */
    private lateinit var applyBtn: Button
    /**
     * Counts the rows including the added blank entry, so the blank row sits at index itemCount -
     * 1.
     */
    private var itemCount = 0

    private lateinit var stringResourceProvider: ContextStringProvider

    /**
     * Reads the auto populate items from the arguments, appends the
     * blank template option and creates the adapter for them.
     */
    private fun loadAutoPopulateList() {
        val arguments = arguments ?: return
        // The list is copied so that adding the blank row leaves the argument list untouched. A
        // missing bundle or key returns early and leaves adapter null.
        val autoPopulateListData = arguments.getParcelableArrayList<AutoPopulateModel>(
            "dialog_auto_populate_tcm_list"
        )?.let { ArrayList(it) } ?: return

        // The blank entry goes last with a null first field, and isBlankTemplateSelected relies on
        // it being the final row. For example, three passed items give itemCount 4, with the blank
        // row at index 3.
        autoPopulateListData.add(
            AutoPopulateModel(
                null,
                stringResourceProvider.getString(R.string.tcm_auto_populate_blank_template_message)
            )
        )

        itemCount = autoPopulateListData.size
        createAdapter(autoPopulateListData)
    }

    /**
     * Indicates whether the selected item represents
     * the blank template fallback option.
     */
    private fun isBlankTemplateSelected(): Boolean {
        return selectedItemPosition == itemCount - 1
    }

    /**
     * Creates adapter using dialog item data.
     */
    private fun createAdapter(@NonNull autoPopulateList: List<AutoPopulateModel?>?) {
        // Null entries are dropped before the list reaches the adapter, which also gets this
        // dialog as its ApplyButtonEnabledListener.
        adapter = AutoPopulateAdapter(autoPopulateList?.filterNotNull() ?: emptyList(), this)
    }

    /**
     * Enables or disables the apply action.
     */
    private fun setApplyEnabled(enabled: Boolean) {
        applyBtn.isEnabled = enabled
    }

    /**
     * Applies the dialog width for phones and tablets.
     */
    private fun updateDialogWidth() {
        // Does nothing while the fragment has no context.
        context?.let {
            when {
                UiUtils.isTablet(it) ->
                    applyFixedWidth()

                else ->
                    applyScreenWidth()
            }
        }
    }

    /*
   |--------------------------------------------------------------------------
   | PHONE WIDTH HANDLER
   |--------------------------------------------------------------------------
   |
   | Dialog width is 90% of the screen width.
   |
    */
    private fun applyScreenWidth() {

        // Needs both the window attributes and the context. filterNotNull drops nulls, so a size
        // of 2 means both are present and the casts below match their positions.
        listOf(
            dialog?.window?.attributes,
            context
        ).filterNotNull().takeIf { it.size == 2 }?.let { values ->

            @Suppress("UNCHECKED_CAST")
            val attributes =
                values[0] as WindowManager.LayoutParams

            val safeContext =
                values[1] as android.content.Context

            val displayMetrics =
                UiUtils.getDisplayMetrics(safeContext)

            // For example, a display 1080 pixels wide gives a dialog 972 pixels wide.
            attributes.width =
                (displayMetrics.widthPixels * 0.9).toInt()

            // Writing the attributes back to the window is what applies the new width.
            dialog?.window
                ?.attributes = attributes
        }
    }

    /*
   |--------------------------------------------------------------------------
   | TABLET FIXED WIDTH HANDLER
   |--------------------------------------------------------------------------
   |
   | Dialog width is fixed at 460dp.
   |
    */
    private fun applyFixedWidth() {

        listOf(
            dialog?.window?.attributes,
            context
        ).filterNotNull().takeIf { it.size == 2 }?.let { values ->
            @Suppress("UNCHECKED_CAST")
            val attributes = values[0] as WindowManager.LayoutParams
            val ctx = values[1] as android.content.Context
            // 460 is passed as dp to UiUtils.dpToPx and the result is cut down to whole pixels.
            attributes.width = UiUtils.dpToPx(ctx, 460f).toInt()

            dialog?.window
                ?.attributes = attributes
        }
    }

    /**
     * Returns currently selected template position,
     * or -1 when there is no adapter.
     */
    private val selectedItemPosition: Int
        get() {
            val adapter = adapter ?: return -1

            return adapter.getFirstCheckedPosition()
        }

    override fun onApplyEnabled() {
        setApplyEnabled(true)
    }

    interface AutoPopulateListener {
        /**
         * Called with selected template position.
         *
         * Returns -1 when blank template is selected.
         */
        fun onApply(position: Int)

        /**
         * Called when cancel action occurs.
         */
        fun onCancelled()
    }

    /**
     * Registers callback for apply and cancel actions.
     */
    fun setListener(onDialogActionListener: AutoPopulateListener?) {
        this.listener = onDialogActionListener
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key, so the listener hears about
     * it just as it does from the cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        val listener = listener ?: return
        when (v.id) {
            R.id.tcm_auto_populate_apply_btn -> {
                val position = selectedItemPosition
                // -1 here means there is no adapter, so nothing is reported.
                if (position == -1) {
                    return
                }
                // The blank row is reported as -1 instead of its index, so the listener gets
                // either -1 or the index of a passed row.
                listener.onApply(if (isBlankTemplateSelected()) -1 else position)
            }

            R.id.tcm_auto_populate_cancel_btn -> {
                listener.onCancelled()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogWidth()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // stringResourceProvider must be set before loadAutoPopulateList, which reads it for the
        // blank row's text.
        context?.let {
            stringResourceProvider = ContextStringProvider(it)
        }
        loadAutoPopulateList()
        // The style is set in onCreate, before the dialog is built, so it takes effect.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.tcm_auto_populate_dialog_fragment, container, false)
    }

    override fun onResume() {
        // The dialog window exists by onResume, so the width is applied here and again after
        // configuration changes such as rotation.
        updateDialogWidth()
        super.onResume()
    }

    /**
     * Wires listeners and initializes RecyclerView blocks
     * used for TCM auto populate template.
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView = view.findViewById(R.id.tcm_auto_populate_rv)
        val cancelButton = view.findViewById<Button>(R.id.tcm_auto_populate_cancel_btn)
        applyBtn = view.findViewById(R.id.tcm_auto_populate_apply_btn)
        cancelButton.setOnClickListener(this)
        applyBtn.setOnClickListener(this)
        // Apply stays disabled until the adapter calls onApplyEnabled.
        setApplyEnabled(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // May be null if the arguments carried no list.
        recyclerView.adapter = adapter
    }

    override fun onApplyDisabled() {
        setApplyEnabled(false)
    }

    companion object Factory {
        /**
         * The fully qualified class name, exposed as a plain static field for Java callers.
         */
        @JvmField
        val className =
            AutoPopulateDialog::class.java.name

        @JvmStatic
        fun create(
            autoPopulateListData: List<AutoPopulateModel>?
        ): AutoPopulateDialog {
            return AutoPopulateDialog().apply {
                val bundle = Bundle()
                // The key must match the one loadAutoPopulateList reads. The list is cast because
                // a Bundle stores parcelable lists only as ArrayList.
                bundle.putParcelableArrayList(
                    "dialog_auto_populate_tcm_list",
                    autoPopulateListData as ArrayList<AutoPopulateModel>?
                )
                arguments = bundle
            }
        }
    }
}
