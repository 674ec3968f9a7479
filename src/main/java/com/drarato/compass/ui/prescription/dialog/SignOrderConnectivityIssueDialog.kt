/*
 * Shows a connectivity-problem message for signing an order in a dialog with retry and phone
 * actions, and forwards taps to a DialogActionListener that the caller sets. The description
 * passed to newInstance travels in the arguments and is read in onViewCreated, after onCreateView
 * inflates the view binding. onCreate records whether the device is a tablet, and that flag picks
 * the window width each time the dialog is sized. Sizing happens on view creation, on
 * configuration change and, for tablets, on resume.
 */
package com.drarato.compass.ui.prescription.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.binding.SignOrderConnectivityIssueDialogBinding
import com.drarato.compass.util.UiUtils

class SignOrderConnectivityIssueDialog : DialogFragment(), View.OnClickListener {

    companion object Factory {

        private val className = SignOrderConnectivityIssueDialog::class.java.name

        fun newInstance(description: String): SignOrderConnectivityIssueDialog {
            val dialog = SignOrderConnectivityIssueDialog()
            val args = Bundle()
            args.putString("dialog_desc", description)
            dialog.arguments = args
            return dialog
        }
    }

    interface DialogActionListener {
        fun onPhoneClick()
        fun onRetryClick()
    }

    private var _binding: SignOrderConnectivityIssueDialogBinding? = null

    /**
     * Throws if read before onCreateView has set the backing binding.
     */
    private val binding
        get() = _binding!!

    /**
     * Set only through setOnDialogActionListener; while it is null, taps on the actions do
     * nothing.
     */
    private var listener: DialogActionListener? = null

    private var description: String? = null
    private var isLargeScreen: Boolean = false
    private var isSmallScreen: Boolean = false

    fun setOnDialogActionListener(onDialogActionListener: DialogActionListener){
        this.listener = onDialogActionListener
    }

    private fun updateDialogSize() {
        context?.let {
            if (isLargeScreen) {
                setTabletDialogSize()
            } else {
                setPhoneDialogSize()
            }
        }
    }

    private fun setPhoneDialogSize() {
        val params = dialog?.window?.attributes
        val metrics = UiUtils.getDisplayMetrics(context)
        context?.let { context ->
            val isLandscape = UiUtils.isLandscape(context)
            // Phone width is a share of the display width: on a display 1080 px wide in portrait,
            // 0.9 gives 972 px; in landscape, 0.6 of the current width is used.
            val percentWidth = if (isLandscape) 0.6 else 0.9
            params?.width = (metrics.widthPixels * percentWidth).toInt()
        }
        // The attributes are assigned back so the window applies the new width.
        dialog?.window?.attributes = params
    }

    private fun setTabletDialogSize() {
        val params = dialog?.window?.attributes
        context?.let { context ->
            params?.width = UiUtils.dpToPx(context, 460f).toInt()
        }
        dialog?.window?.attributes = params
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let { safeContext ->
            isLargeScreen = UiUtils.isTablet(safeContext)
        }
        // Derived as the complement of isLargeScreen. With no context in onCreate, isLargeScreen
        // stays false, so the dialog falls back to phone sizing.
        isSmallScreen = !isLargeScreen

        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SignOrderConnectivityIssueDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        // Tablets get the fixed width reapplied each time the dialog resumes; phones are sized
        // only in onViewCreated and on configuration change.
        context?.let { safeContext ->
            if (UiUtils.isTablet(safeContext)) {
                updateDialogSize()
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            description = it.getString("dialog_desc")
        }
        updateDialogSize()
        binding.dialogDescTv.text = description
        binding.retryButton.setOnClickListener(this)
        binding.dialogPhoneTv.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Dispatches by view id to the matching listener callback; any other id is ignored.
        when(view.id) {
            R.id.dialog_phone_tv -> listener?.onPhoneClick()
            R.id.retry_btn -> listener?.onRetryClick()
        }
    }

}
