/*
 * Shows a confirmation dialog for removing an order and reports the user's choice to an
 * OnDialogActionListener given through setListener. onCreate decides phone or tablet, locks phones
 * to portrait and applies the dialog theme. onCreateView then inflates the binding, and
 * onViewCreated sizes the window and wires both buttons. Phone width is a fraction of the screen
 * width and tablet width comes from a dp resource; the size is recomputed on configuration change
 * and, on tablets, on every resume.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.binding.RemoveOrderDialogBinding
import com.drarato.compass.util.UiUtils

class RemoveOrderDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Held only in this field, so a recreated instance has no listener until setListener is called
     * again.
     */
    private var listener: OnDialogActionListener? = null
    private var _binding: RemoveOrderDialogBinding? = null
    private var isTablet = false
    private var lockPortrait = false

    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    companion object {
        val TAG: String = RemoveOrderDialogFragment::class.java.name

        fun newInstance(): RemoveOrderDialogFragment {
            return RemoveOrderDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let {
            isTablet = UiUtils.isTablet(it)
        }
        // On phones the orientation lock is set on the host activity, so it applies to the whole
        // screen and not only to the dialog.
        lockPortrait = !isTablet
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
        if (activity != null && lockPortrait) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // bind layout
        _binding = RemoveOrderDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateDialogSize()
        bindClicks()
    }

    private fun bindClicks() {
        binding.cancelBtn.setOnClickListener(this)
        binding.removeBtn.setOnClickListener(this)
    }

    /**
     * Set dialog to either a percentage of the screen width or a fixed width based on device type
     */
    private fun updateDialogSize() {
        // Without a context no resources can be read, so the window keeps its current size.
        if (context != null) {
            if (isTablet) {
                setTabletDialogSize()
            } else {
                setPhoneDialogSize()
            }
        }
    }

    private fun setPhoneDialogSize() {
        // get current dialog attributes
        val params = dialog?.window?.attributes

        // set width according to the percentage in the string resources
        val metrics = UiUtils.getDisplayMetrics(context)
        context?.let {
            val widthPercentage = it.resources.getString(R.string.width_percentage).toDouble()
            params?.width = (metrics.widthPixels * widthPercentage).toInt()
        }

        // update dialog attributes
        dialog?.window?.attributes = params
    }

    private fun setTabletDialogSize() {
        // get current dialog attributes
        val params = dialog?.window?.attributes

        // set width to the fixed dialog width from the integer resources
        context?.let {
            // The resource holds a width in dp, which UiUtils.dpToPx converts to pixels for the
            // window.
            val width = it.resources.getInteger(R.integer.dialog_width)
            params?.width = UiUtils.dpToPx(it, width.toFloat()).toInt()
        }

        // update dialog attributes
        dialog?.window?.attributes = params
    }

    fun setListener(listener: OnDialogActionListener?) {
        this.listener = listener
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Back press or a touch outside the dialog reports onCancelClick, the same callback as the
        // cancel button.
        listener?.onCancelClick()
    }

    override fun onClick(v: View) {
        // Nothing here dismisses the dialog, and taps do nothing when no listener is set.
        if (listener != null) {
            when (v.id) {
                R.id.cancel_btn ->
                    listener?.onCancelClick()

                R.id.remove_btn ->
                    listener?.onRemoveClick()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Recomputes the width for the new screen dimensions before the superclass handles the
        // change.
        updateDialogSize()
        super.onConfigurationChanged(newConfig)
        super.onResume()
    }

    override fun onResume() {
        //dimension set and orientation change
        if (context != null && isTablet) {
            updateDialogSize()
        }
        super.onResume()
    }

    /**
     * Interface for passing dialog action callbacks back to the caller
     */
    interface OnDialogActionListener {
        /**
         * Called both by the cancel button and by any cancellation of the dialog through onCancel.
         */
        fun onCancelClick()
        /**
         * Called only when the remove button is tapped.
         */
        fun onRemoveClick()
    }
}
