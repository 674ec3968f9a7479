package com.drarato.compass.ui.eula

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.UiUtils

class EulaSummaryDialog : DialogFragment() {

    private var eulaSummary: String? = null
    private lateinit var closeBtn: Button
    private lateinit var eulaSummaryTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, eulaSummary stays null and the summary text view is shown empty.
        arguments?.let {
            eulaSummary = it.getString("eula_summary")
        }
        // DialogFragment takes the style only if it is set before the dialog is created, which is
        // why it is set here.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_eula_summary_dialog, container, false)

    }

    override fun onResume() {
        // Only tablets get the fixed width here, and it is applied before super.onResume().
        context?.let {
            if (UiUtils.isTablet(it)) {
                adjustDialogWidth()
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeBtn = view.findViewById(R.id.close_btn)
        eulaSummaryTv = view.findViewById(R.id.eula_summary_tv)
        closeBtn.setOnClickListener { dismiss() }
        eulaSummaryTv.text = eulaSummary

    }

    private fun adjustDialogWidth() {
        // Runs only when both the window attributes and the context are available
        NullSafety.ifAllNotNull(dialog?.window?.attributes, context) { (attributes, safeContext) ->
            attributes as WindowManager.LayoutParams
            attributes.width = UiUtils.dpToPx(safeContext as Context, 460f).toInt()
            dialog?.window?.attributes = attributes
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Phones get 90% of the screen width, e.g. 1080 px gives 972 px; tablets keep their
        // current width.
        NullSafety.ifAllNotNull(dialog?.window?.attributes, context) { (attributes, safeContext) ->
            val isTablet = UiUtils.isTablet(safeContext as Context)
            if (!isTablet) {
                attributes as WindowManager.LayoutParams
                attributes.width = ((UiUtils.getDisplayMetrics(safeContext).widthPixels) * 0.90).toInt()
                dialog?.window?.attributes = attributes
            }
        }
    }

    companion object Factory {
        val tag: String = EulaSummaryDialog::class.java.name
        /**
         * The key must match the one read in onCreate.
         */
        fun newInstance(eulaSummaryText: String) = EulaSummaryDialog().apply {
            arguments = Bundle().apply {
                putString("eula_summary", eulaSummaryText)
            }
        }
    }


}
