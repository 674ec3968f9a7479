/*
 * Dialog that shows a selected diagnosis code with its description and asks the user to confirm or
 * cancel. The code and description come in through the arguments. Delete calls the host's listener
 * and then dismisses the dialog, and cancel only dismisses it. Window width is set on resume and
 * on configuration change: 460dp on tablets, 90% of the screen width otherwise. The listener is
 * kept only in a field, so it has to be set again after the dialog is recreated.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.binding.VoidProblemListDialogBinding
import com.drarato.compass.util.UiUtils

/** Dialog asking the user to confirm voiding a problem. */
public class VoidProblemDialogFragment : DialogFragment(), View.OnClickListener {

    public interface OnVoidProblemDialogActionListener {
        public fun onDeleteClicked()
    }

    private var binding: VoidProblemListDialogBinding? = null
    /**
     * This field is not saved in the arguments, and onClick returns early while it is null, so
     * neither button responds until a listener is set.
     */
    private var listener: OnVoidProblemDialogActionListener? = null
    private var icd10Code: String? = null
    private var dialogDesc: String? = null

    public fun setOnVoidProblemDialogActionListener(listener: OnVoidProblemDialogActionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        // The style is set in onCreate, before the framework creates the dialog.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onResume() {
        // The width is set here because the dialog window exists by resume time.
        updateDialogWidth()
        super.onResume()
    }

    private fun updateDialogWidth(): Unit {
        // Without a context nothing changes. Tablets get a fixed width and other devices a
        // fraction of the screen.
        context?.let { ctx ->
            if (UiUtils.isTablet(ctx)) {
                setFixedWidthDialog()
            } else {
                setFullWidthDialog()
            }
        }
    }

    private fun setFixedWidthDialog() {
        val display = dialog?.window?.attributes
        val context = this.context
        if (display != null && context != null) {
            // 460dp becomes pixels for the device, for example 920px at a density of 2.0.
            display.width = UiUtils.dpToPx(context, 460f).toInt()
            // Assigning the attributes back makes the window use the new width.
            dialog?.window?.attributes = display
        }
    }

    private fun setFullWidthDialog() {
        val attrs = dialog?.window?.attributes
        val context = this.context
        if (attrs != null && context != null) {
            val displayMetrics = UiUtils.getDisplayMetrics(context)
            // A screen 1080px wide gives a dialog width of 972px.
            attrs.width = (displayMetrics.widthPixels * 0.9).toInt()
            dialog?.window?.attributes = attrs
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = VoidProblemListDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.btnVoidProblemCancel?.setOnClickListener(this)
        binding?.btnVoidProblemDelete?.setOnClickListener(this)
        // Show the selected diagnosis code and description.
        val code = icd10Code
        val desc = dialogDesc
        // The text is set only when both values are present; otherwise the layout's default text
        // stays.
        if (code != null && desc != null) {
            binding?.voidProblemSelectedDiagnosisTv?.text =
                String.format(requireContext().getString(R.string.resolve_problem_selected_diagnosis), code, desc)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration): Unit {
        super.onConfigurationChanged(newConfig)
        updateDialogWidth()
        val context = this.context
        // On a tablet it stops here; on other devices the 90% width is worked out again from the
        // current display metrics.
        if (context == null || UiUtils.isTablet(requireContext())) return
        val attrs = dialog?.window?.attributes
        val displayMetrics = UiUtils.getDisplayMetrics(context)
        attrs?.width = (displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.attributes = attrs
    }

    override fun onClick(view: View): Unit {
        val l = listener ?: return
        when (view.id) {
            R.id.btn_void_problem_delete -> {
                // The listener is told before the dialog is dismissed.
                l.onDeleteClicked()
                dialog?.dismiss()
            }
            R.id.btn_void_problem_cancel -> dialog?.dismiss()
            else -> Unit
        }
    }

    private fun readArguments() {
        // A missing argument leaves its field null, which then skips the text in onViewCreated.
        arguments?.let { arguments ->
            icd10Code = arguments.getString(ARG_ICD10_CODE)
            dialogDesc = arguments.getString(ARG_DIALOG_DESC)
        }
    }

    public companion object {
        private const val ARG_ICD10_CODE = "icd10_code"
        private const val ARG_DIALOG_DESC = "dialog_desc"
        private val TAG = VoidProblemDialogFragment::class.java.name

        public val tag: String get() = TAG

        @JvmStatic
        public fun newInstance(icd10Code: String?, dialogDesc: String?): VoidProblemDialogFragment =
            VoidProblemDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ICD10_CODE, icd10Code)
                    putString(ARG_DIALOG_DESC, dialogDesc)
                }
            }
    }
}
