/*
 * Shows a lab comment in a dialog with an OK button that dismisses it. newInstance puts the text
 * into the arguments, onCreate reads it, and onViewCreated puts it into the TextView. Each time
 * the dialog resumes or the configuration changes, the window is resized. Tablets get a width of
 * 460dp and phones get a share of the screen width. The height is capped only when the measured
 * text would be taller than a set fraction of the screen height.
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

class InformationDialogFragment : DialogFragment(), View.OnClickListener {
  private lateinit var informationTv: TextView
  private lateinit var okButton: Button

  private var labComment: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // If the key is missing, labComment stays null and the text view is empty.
      labComment = it.getString(ARG_LAB_COMMENT)
    }
    // Must run in onCreate, before the dialog is created, for the theme to apply.
    setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val view: View = inflater.inflate(R.layout.fragment_information_dialog, container, false)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    informationTv = view.findViewById(R.id.information_tv)
    okButton = view.findViewById(R.id.ok_button)

    okButton.setOnClickListener(this)

    informationTv.text = labComment
  }

  override fun onResume() {
    // The window exists by now and the text was set in onViewCreated, so the size is measured
    // against the real content.
    applyDialogSize()
    super.onResume()
  }

  // Recalculate the dialog size when the configuration changes (e.g. orientation)
  override fun onConfigurationChanged(newConfig: Configuration) {
    applyDialogSize()
    super.onConfigurationChanged(newConfig)
  }

  /**
   * Does nothing when the fragment has no context.
   */
  private fun applyDialogSize() {
    context?.let { context ->
      when {
        // Tablet device
        UiUtils.isTablet(context) -> {
          applyTabletSize()
        }
          // Phone device
        else -> {
          applyDefaultSize()
        }
      }
    }
  }

  /**
   * At density 2, 460dp becomes 920px.
   */
  private fun applyTabletSize() {
    dialog?.window?.attributes?.also { params ->
      context?.let { context ->
        // Set dialog width to 460dp
        params.width = UiUtils.dpToPx(context, 460f).toInt()

        // Calculate dialog height based on content text
        val finalHeight = UiUtils.calculateTextHeight(
          informationTv,
          params.width,
          context.resources.getDimensionPixelSize(R.dimen.dialog_desc_margin)
        )

        // Limit the height to be 60% of the screen height max
        val maxAllowedHeight = UiUtils.getScreenHeight() * 0.60
        // For example, on a 2000px screen the cap is 1200px: text 1500px tall gives a height of
        // 1200, while text 800px tall leaves the window height as it is.
        if (finalHeight > maxAllowedHeight) {
          params.height = maxAllowedHeight.toInt()
        }

        // Apply the changes
        dialog?.window?.attributes = params
      }
    }
  }

  /**
   * In portrait the width is 90% of the screen, for example 972px on a 1080px-wide screen; in
   * landscape it is 60%.
   */
  private fun applyDefaultSize() {
    context?.let { context ->
      dialog?.window?.attributes?.also { params ->
        val scalePercent = if (UiUtils.isLandscape(context)) 0.60 else 0.90
        val displayMetrics = UiUtils.getDisplayMetrics(context)

        // Scale the dialog width to the screen width
        params.width = (displayMetrics.widthPixels * scalePercent).toInt()

        // Limit the dialog height based on the text height needed
        limitHeightToContent(params, context)

        // Apply the changes
        dialog?.window?.attributes = params
      }
    }
  }

  /**
   * The text is measured at params.width, so the width must be set before this is called. For
   * example, with a landscape screen height of 1080px the cap is 972px.
   */
  private fun limitHeightToContent(params: WindowManager.LayoutParams, context: Context) {
    val textHeight = UiUtils.calculateTextHeight(
      informationTv,
      params.width,
      context.resources.getDimensionPixelSize(R.dimen.dialog_desc_margin)
    )

    val screenHeight = UiUtils.getScreenHeight()

    if (UiUtils.isPortrait(context)) {
      // limit height to 60% of screen in portrait
      val maxAllowedHeight = screenHeight * 0.60
      if (textHeight > maxAllowedHeight)
        params.height = maxAllowedHeight.toInt()
    } else {
      // limit height to 90% of screen in landscape
      val maxAllowedHeight = screenHeight * 0.90
      if (textHeight > maxAllowedHeight)
        params.height = maxAllowedHeight.toInt()
    }
  }

  override fun onClick(view: View) {
    // Only the OK button has this listener registered.
    when(view.id) {
      R.id.ok_button -> {
        dismiss()
      }
    }
  }

  companion object {
    private val TAG = InformationDialogFragment::class.java.name
    private const val ARG_LAB_COMMENT = "lab_comment"

    /** Use this factory method to create a new instance of this fragment. */
    fun newInstance(labCommentText: String): InformationDialogFragment {
      val fragment = InformationDialogFragment()
      val args = Bundle()
      // Keeping the text in arguments lets the fragment manager restore it when it recreates the
      // dialog.
      args.putString(ARG_LAB_COMMENT, labCommentText)
      fragment.arguments = args
      return fragment
    }

    fun getTag(): String = TAG
  }
}
