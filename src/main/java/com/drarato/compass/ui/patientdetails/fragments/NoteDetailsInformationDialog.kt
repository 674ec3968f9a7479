/*
 * Shows one text, passed in through the arguments Bundle, in a dialog with a close button. The
 * window size is recomputed on every resume and configuration change. Tablets get a fixed 460 dp
 * width, and phones get a share of the screen width that depends on orientation. The height wraps
 * the content unless the text, measured at that width, is taller than a share of the screen
 * height, in which case it is capped at that share. Measuring uses the TextView bound in
 * onViewCreated, which runs before onResume.
 */
package com.drarato.compass.ui.patientdetails.fragments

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
import com.drarato.compass.util.UiUtils

class NoteDetailsInformationDialog : DialogFragment() {
    private lateinit var closeBtn: Button
    private lateinit var noteDetailsInformationTv: TextView
    private var noteDetailsInformation: String? = null

    /**
     * The size is recomputed before super runs, because the width share and the height cap both
     * depend on orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogSize()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        if (args != null) {
            // If the key is absent, the text stays null.
            noteDetailsInformation = args.getString(NOTE_DETAILS_INFORMATION_KEY)
        }

        // setStyle has to be called before the dialog is created, which is why it is done in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_note_details_information_dialog, container, false)
    }

    override fun onResume() {
        // The dialog window exists by now, so its attributes can be changed.
        updateDialogSize()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeBtn = view.findViewById<Button>(R.id.close_btn)
        noteDetailsInformationTv = view.findViewById<TextView>(R.id.note_details_information_tv)

        closeBtn.setOnClickListener { dismiss() }
        noteDetailsInformationTv.setText(noteDetailsInformation)
    }

    /**
     * Does nothing while the dialog is detached from a context.
     */
    private fun updateDialogSize() {
        val safeContext = context
        if (safeContext != null) {
            if (UiUtils.isTablet(safeContext)) {
                applyTabletSize()
            } else {
                applySmallScreenSize()
            }
        }
    }

    /**
     * Width is 90% of the display in portrait and 60% in landscape. On a 1080 px wide portrait
     * screen it is 972 px.
     */
    private fun applySmallScreenSize() {
        var sizeFactor: Double = 0.9
        val params = dialog?.window?.attributes
        val safeContext = context

        if (params != null && safeContext != null) {
            if (UiUtils.isLandscape(safeContext)) {
                sizeFactor = 0.6
            }

            params.width = (sizeFactor * UiUtils.getDisplayMetrics(safeContext).widthPixels).toInt()

            // Runs after the width is set, because text height is measured at that width.
            applyHeightLimit(params, safeContext)

            dialog?.window?.attributes = params
        }
    }

    private fun applyTabletSize() {
        val params = dialog?.window?.attributes
        val safeContext = context

        if (params != null && safeContext != null) {
            // At a density of 2, 460 dp is 920 px.
            params.width = UiUtils.dpToPx(safeContext, 460f)
                .toInt()

            // Tablets always limit the height to 60% of the screen.
            val height: Int = UiUtils.calculateTextHeight(noteDetailsInformationTv, params.width,
                safeContext.resources.getDimensionPixelSize(R.dimen.dialog_desc_margin))
            // With a 2000 px screen the cap is 1200 px: text measuring 1500 px gets 1200, text
            // measuring 800 px wraps.
            val maximalHeight = UiUtils.getScreenHeight() * 0.6
            // Height is capped only when the text exceeds the cap. Otherwise it wraps the content.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            if (height > maximalHeight) {
                params.height = maximalHeight.toInt()
            }

            dialog?.window?.attributes = params
        }
    }

    /**
     * Changes params in place; the caller writes them back to the window. The cap is 60% of screen
     * height in portrait and 90% otherwise: with a 1000 px screen in landscape, text over 900 px
     * is cut to 900.
     */
    private fun applyHeightLimit(params: WindowManager.LayoutParams, safeContext: Context) {
        val height: Int = UiUtils.calculateTextHeight(noteDetailsInformationTv, params.width,
            safeContext.resources.getDimensionPixelSize(R.dimen.dialog_desc_margin))
        val maximalHeight = UiUtils.getScreenHeight()
        val maxHeightRatio: Double
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        if (UiUtils.isPortrait(safeContext)) {
            maxHeightRatio = 0.6
            if (height > maximalHeight * maxHeightRatio) {
                params.height = (maximalHeight * maxHeightRatio).toInt()
            }
        } else {
            maxHeightRatio = 0.9
            if (height > maximalHeight * maxHeightRatio) {
                params.height = (maximalHeight * maxHeightRatio).toInt()
            }
        }
    }

    companion object {
        private val TAG: String = NoteDetailsInformationDialog::class.java.getName()
        private val NOTE_DETAILS_INFORMATION_KEY = "note_details_information"

        /**
         * The text goes into the arguments Bundle, so onCreate reads it back when the framework
         * recreates the dialog.
         */
        fun newInstance(noteDetailsInformationText: String): NoteDetailsInformationDialog {
            val detailsDialog = NoteDetailsInformationDialog()

            val noteDetailsInfo = Bundle()

            noteDetailsInfo.putString(NOTE_DETAILS_INFORMATION_KEY, noteDetailsInformationText)

            detailsDialog.setArguments(noteDetailsInfo)

            return detailsDialog
        }
    }
}
