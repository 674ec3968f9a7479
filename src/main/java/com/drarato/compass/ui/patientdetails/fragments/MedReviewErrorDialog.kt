/*
 * Shows a dialog with a medication review error message and a support phone number, and offers to
 * call that number or close. newInstance stores the message in the arguments, onCreate reads it
 * back, and onViewCreated loads the number from resources before populateViews fills the views and
 * wires both buttons to onClick. Calling goes through a CALL_PHONE permission check. When the
 * permission is missing, the answer to the request arrives in onRequestPermissionsResult, which
 * either dials or shows a toast. The width is fixed in onResume on tablets and set to a share of
 * the screen width on phones after a configuration change.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.drarato.compass.binding.MedReviewErrorDialogBinding
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.UiUtils

class MedReviewErrorDialog : DialogFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; populateViews skips all of its work while this is still null.
     */
    private var binding: MedReviewErrorDialogBinding? = null
    private var errorText: String? = null
    /**
     * Filled in onViewCreated and read by both dial paths, the direct one and the one after the
     * permission result.
     */
    private var contactNumber: String? = null
    override fun onClick(view: View) {
        // The call button first dials or asks for permission, then logs the analytics event, so
        // the event is logged whether or not a call actually starts.
        when (view.id) {
            com.drarato.compass.R.id.call_btn -> {
                dialContactNumber()
                AnalyticsTracker.instance.logEvent(
                        "medreview_launch_error",
                        "medreview_launch_error",
                        "click_to_call",
                        "call_now")
            }
            com.drarato.compass.R.id.cancel_btn -> dismiss()
        }
    }
    private fun dialContactNumber() {
        // Nothing happens when the fragment is not attached. If CALL_PHONE is granted the number
        // is dialed at once; otherwise the permission is requested with
        // CONTACT_REQUEST_PERMISSION_CODE and dialing continues in onRequestPermissionsResult.
        context?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                AndroidUtils.dial(context, contactNumber)
            } else {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), CONTACT_REQUEST_PERMISSION_CODE)
            }
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only phones are resized here, since tablets keep the fixed width applied in onResume.
        // The width becomes 90% of the display width, e.g. a 1080 px wide screen gives 972 px, and
        // the attributes are assigned back so the window applies them.
        dialog?.window?.attributes?.let {
            context?.let { context ->
                if (!UiUtils.isTablet(context)) {
                    val displayMetrics = UiUtils.getDisplayMetrics(context)
                    val displayWidth = displayMetrics.widthPixels
                    val displayHeight = (displayWidth * 0.9).toInt()
                    it.width = displayHeight
                    dialog?.window?.attributes = it
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.drarato.compass.R.style.CompassDialogTheme)
        // The message comes from newInstance; without arguments errorText stays null and the
        // description view ends up empty.
        arguments?.let {
            errorText = it.getString(MED_REVIEW_ERROR_TEXT)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = MedReviewErrorDialogBinding.inflate(inflater, container, false)
        return binding?.let { it.root }
    }
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored. An empty grantResults, which happens when the request
        // is interrupted, counts as a denial and shows the permission_denied toast.
        if (requestCode == CONTACT_REQUEST_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AndroidUtils.dial(context, contactNumber)
            } else {
                Toast.makeText(context, getString(com.drarato.compass.R.string.permission_denied), Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onResume() {
        context?.let {
            // The tablet width is reapplied on every resume, so it holds again whenever the dialog
            // returns to the foreground.
            if (UiUtils.isTablet(it)) {
                dialogFixedDialogWidth()
            }
        }
        super.onResume()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before populateViews, which copies it into contactSupportTv.
        contactNumber = getString(com.drarato.compass.R.string.contact_number)
        populateViews()
    }
    private fun dialogFixedDialogWidth() {
        // Converts the fixed tablet width of 460 dp to pixels for this screen and writes it back
        // to the window attributes; nothing happens when the dialog or context is missing.
        dialog?.window?.attributes?.let {
            context?.let { context ->
                val dialogWidth = UiUtils.dpToPx(context, OUR_TABLET_DIALOG_WIDTH_IN_DP).toInt()
                it.width = dialogWidth
                dialog?.window?.attributes = it
            }
        }
    }
    private fun populateViews() {
        binding?.let { binding ->
            with(binding) {
                dialogTitleTv.text = getString(com.drarato.compass.R.string.med_review_dialog_title_text)
                cancelBtn.text = getString(com.drarato.compass.R.string.close)
                callBtn.text = getString(com.drarato.compass.R.string.call)
                contactSupportTv.text = contactNumber
                dialogDescTv.text = errorText
                // Both buttons share this fragment as their listener, and onClick tells them apart
                // by view id.
                callBtn.setOnClickListener(this@MedReviewErrorDialog)
                cancelBtn.setOnClickListener(this@MedReviewErrorDialog)
            }
        }
    }
    companion object {
        private const val MED_REVIEW_ERROR_TEXT = "med_review_error_text"
        private const val OUR_TABLET_DIALOG_WIDTH_IN_DP = 460.0f
        val TAG: String = MedReviewErrorDialog::class.java.name
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE request.
         */
        private const val CONTACT_REQUEST_PERMISSION_CODE = 123

        /**
         * The key is private, so this factory is the only way the error text gets into the
         * arguments; a dialog built without it shows an empty description.
         */
        fun newInstance(medReviewErrorText: String) =
                MedReviewErrorDialog().apply {
                    arguments = Bundle().apply { putString(MED_REVIEW_ERROR_TEXT, medReviewErrorText) }
                }
    }
}
