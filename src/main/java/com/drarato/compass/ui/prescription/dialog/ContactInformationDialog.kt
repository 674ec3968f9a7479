/*
 * Shows a provider's name, role and telecom entries in a dialog, from a ProviderInfo passed in
 * through the fragment arguments. newInstance stores it in a Bundle, onCreate reads it back, and
 * onViewCreated binds the views and then fills them. Each telecom entry becomes a TelecomRowView
 * that calls back into onPhoneCall. That method keeps the number and either dials at once or asks
 * for CALL_PHONE, dialing later when the grant arrives. Tablets get a fixed width in onResume, and
 * phones get a screen-relative width after configuration changes.
 */
package com.drarato.compass.ui.prescription.dialog

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.drarato.compass.R
import com.drarato.compass.network.response.patientdetail.AccessDetailsSite
import com.drarato.compass.ui.prescription.TelecomRowView
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.UiUtils

class ContactInformationDialog : DialogFragment(), TelecomRowView.PhoneCallListener, View.OnClickListener {

    companion object {

        private val TAG = ContactInformationDialog::class.java.name

        fun getTag() = TAG


        /**
         * A null providerInfo is stored as well, and later gives the unknown-name label and no
         * telecom rows.
         */
        fun newInstance(providerInfo: AccessDetailsSite.ProviderInfo?): ContactInformationDialog {

            val dialog = ContactInformationDialog()
            val b = Bundle()
            b.putParcelable("provider_info", providerInfo)
            dialog.setArguments(b)
            return dialog
        }
    }

    private lateinit var nameTv: TextView
    private lateinit var roleTv: TextView
    private lateinit var providerInformationTv: TextView
    private lateinit var telecomRowsLl: LinearLayout
    private lateinit var cancelBtn: Button

    private var providerInfo: AccessDetailsSite.ProviderInfo? = null
    /**
     * Keeps the number between onPhoneCall and onRequestPermissionsResult, because the permission
     * callback does not pass it back.
     */
    private var phoneNumber: String? = null

    private fun bindViews(view: View) {
        nameTv = view.findViewById(R.id.name_tv)
        roleTv = view.findViewById(R.id.role_tv)
        telecomRowsLl = view.findViewById(R.id.telecom_rows_ll)
        providerInformationTv = view.findViewById(R.id.provider_information_tv)
        cancelBtn = view.findViewById(R.id.cancel_button)
        cancelBtn.setOnClickListener(this)
    }

    private fun populateProviderInfo() {
        providerInformationTv.text = getString(R.string.access_access_provider)
        // The safe call makes a null providerInfo take this branch too.
        if (providerInfo?.name.isNullOrEmpty()) {
            nameTv.text = getString(R.string.access_contact_info_name_unknown_label)
            context?.let { ctx ->
                val labelColor = ctx.getColor(R.color.gunmetal_12)
                nameTv.setTextColor(labelColor)
            }
        } else {
            nameTv.text = providerInfo?.name
        }

        if (providerInfo?.role.isNullOrEmpty()) {
            roleTv.visibility = View.GONE
        } else {
            roleTv.text = providerInfo?.role
        }

        // Each row gets this fragment as its PhoneCallListener, so a tap on a row reaches
        // onPhoneCall.
        providerInfo?.telecom?.forEach { telecom ->
            val row = context?.let { context ->
                TelecomRowView(context, telecom, this)
            }
            telecomRowsLl.addView(row)
        }
    }

    // Tablets get a fixed 460dp dialog width
    private fun updateDialogWidth() {
        // The dp value becomes pixels by screen density, so at density 2.0, 460dp gives 920px; the
        // attributes must be assigned back to the window for the new width to apply.
        NullSafety.ifAllNotNull(dialog?.window?.attributes, context) { (attrs, ctx) ->
            (attrs as WindowManager.LayoutParams).width = UiUtils.dpToPx(ctx as Context, 460f).toInt()
            dialog?.window?.attributes = attrs
        }
    }

    override fun onPhoneCall(phoneNumber: String) {
        this.phoneNumber = phoneNumber
        val context = context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 123 must match the check in onRequestPermissionsResult, or the grant
            // would never dial.
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 123)
        } else {
            AndroidUtils.dial(context, phoneNumber)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.cancel_button -> {
                dismiss()
            }
        }
    }

    // On phones the dialog spans 90% of the screen width
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NullSafety.ifAllNotNull(dialog?.window?.attributes, context) { (attrs, ctx) ->
            val safeContext = ctx as Context
            val isTablet = UiUtils.isTablet(safeContext)
            if (!isTablet) {
                val displayMetrics = UiUtils.getDisplayMetrics(safeContext)
                // For example, a screen 1080px wide gives a dialog 972px wide.
                val fixedWidth = (displayMetrics.widthPixels * 0.9).toInt()
                (attrs as WindowManager.LayoutParams).width = fixedWidth
                dialog?.window?.attributes = attrs
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style is set in onCreate, before the dialog is built, so that it takes effect.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)

        arguments?.let { bundle ->
            providerInfo = bundle.getParcelable<AccessDetailsSite.ProviderInfo>("provider_info")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.contact_information_dialog_fragment, container, false)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Logs on every dismissal, whether from the cancel button or from any other way of
        // closing.
        AnalyticsTracker.instance.logEvent("contact_information", "access_details", "button", "dismiss")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 123) {
            // An empty grantResults, which happens when the request is interrupted, is handled as
            // a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AndroidUtils.dial(context, phoneNumber)
            } else {
                Toast.makeText(context, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        // The tablet width is applied again on each resume, before super.onResume runs.
        context?.let { context ->
            if (UiUtils.isTablet(context)) {
                updateDialogWidth()
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // populateProviderInfo writes to the lateinit views, so bindViews must run first.
        bindViews(view)
        populateProviderInfo()
    }
}
