/*
 * Shows a dialog where the user types a reason, with its content taken from a NoteDraftView that
 * is supplied through setPresenter. Once the layout is inflated, bindViews reads the subject,
 * draft text and title from that view to fill the title, description and action button. It also
 * wires clicks and text changes back to this fragment. Pressing the action button hands the
 * trimmed reason to the view's setDraftText, while the keep button only dismisses the dialog. The
 * window width is set in onStart and again on each configuration change: a fixed 460 dp on
 * tablets, otherwise a share of the screen width.
 */
package com.drarato.compass.ui.note.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.drarato.compass.R
import com.drarato.compass.ui.notes.view.NoteDraftView
import com.drarato.compass.ui.patientdetails.model.NoteOperationsDialogModel
import com.drarato.compass.util.UiUtils

/**
 * bindViews reads the NoteDraftView, so setPresenter must be called before the view is created;
 * otherwise the lateinit field throws on first access.
 */
open class PriorNoteDialogFragment : DialogFragment(), View.OnClickListener, TextWatcher {
    private lateinit var titleTv: TextView
    private lateinit var descriptionTv: TextView
    private lateinit var reasonEt: EditText
    private lateinit var reasonErrorTv: TextView
    private lateinit var dialogBtn: Button
    private lateinit var keepNoteBtn: TextView
    private lateinit var noteOperationsDialogPresenterContract: NoteDraftView

    private fun bindViews(view: View) {
        titleTv = view.findViewById(R.id.dialog_title_tv)
        descriptionTv = view.findViewById(R.id.dialog_description_tv)
        reasonEt = view.findViewById(R.id.reason_et)
        reasonErrorTv = view.findViewById(R.id.reason_error_tv)
        dialogBtn = view.findViewById(R.id.dialog_btn)
        keepNoteBtn = view.findViewById(R.id.keep_note_btn)

        // Each text keeps its layout default when the value is empty or null, since
        // TextUtils.isEmpty is true for both.
        if (!TextUtils.isEmpty(noteOperationsDialogPresenterContract.getNoteSubject())) {
            titleTv.setText(noteOperationsDialogPresenterContract.getNoteSubject())
        }
        if (!TextUtils.isEmpty(noteOperationsDialogPresenterContract.getDraftText())) {
            descriptionTv.setText(noteOperationsDialogPresenterContract.getDraftText())
        }
        // The action button gets its click listener only when a title is present, so with an empty
        // title pressing it does nothing here.
        if (!TextUtils.isEmpty(noteOperationsDialogPresenterContract.getNoteTitle())) {
            dialogBtn.setText(noteOperationsDialogPresenterContract.getNoteTitle())
            dialogBtn.setOnClickListener(this@PriorNoteDialogFragment)
        }

        keepNoteBtn.setOnClickListener(this@PriorNoteDialogFragment)
        reasonEt.addTextChangedListener(this@PriorNoteDialogFragment)
    }

    /**
     * When there is no context, as when the fragment is detached, nothing is resized.
     */
    private fun applyDialogWidth() {
        val safeContext = context
        if (safeContext != null) {
            if (UiUtils.isTablet(safeContext)) {
                applyFixedWidth()
            } else {
                applyPercentWidth()
            }
        }
    }

    private fun applyPercentWidth() {
        val params = dialog?.window?.attributes
        val safeContext = context
        if (params != null && safeContext != null) {
            // Example: a portrait phone 1080 px wide gets 1080 * 0.9 = 972 px. A landscape screen
            // 2400 px wide gets 2400 * 0.6 = 1440 px. toInt drops any fraction.
            var percentage = 0.9
            if (UiUtils.isLandscape(safeContext)) {
                percentage = 0.6
            }
            val dm = UiUtils.getDisplayMetrics(safeContext)
            val percentWidth: Int = (dm.widthPixels * percentage).toInt()
            params.width = percentWidth
            // Writing the attributes back to the window is what makes the new width take effect.
            dialog?.window?.attributes = params
        }
    }

    private fun applyFixedWidth() {
        val params = dialog?.window?.attributes
        val safeContext = context
        if (params != null && safeContext != null) {
            // The tablet width is 460 dp converted to pixels by UiUtils.dpToPx, so it does not
            // change with screen width or orientation.
            val fixedWidth = UiUtils.dpToPx(safeContext, 460f).toInt()
            params.width = fixedWidth
            dialog?.window?.attributes = params
        }
    }

    /**
     * Clears the error state set by showReasonError as soon as the field holds any text. Deleting
     * the text again does not bring the error back; only another showReasonError call does.
     */
    override fun afterTextChanged(s: Editable) {
        if (!TextUtils.isEmpty(reasonEt.getText())) {
            reasonErrorTv.setVisibility(View.GONE)
            reasonEt.setBackgroundResource(R.color.edit_text_background_grey)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    fun setPresenter(noteOperationsDialogPresenterContract: NoteDraftView) {
        this.noteOperationsDialogPresenterContract = noteOperationsDialogPresenterContract
    }

    /**
     * Touches lateinit views, so it may only be called after onViewCreated has bound them.
     */
    fun showReasonError() {
        reasonErrorTv.setVisibility(View.VISIBLE)
        reasonEt.setBackgroundResource(R.drawable.edit_text_error_background)
    }

    override fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.dialog_btn) {
            // The trim lambda drops leading and trailing characters whose code is at or below a
            // space, so "  late  " is sent as "late" and an all-blank reason becomes an empty
            // string. The dialog is not dismissed here.
            noteOperationsDialogPresenterContract.setDraftText(reasonEt.getText().toString().trim { it <= ' ' })
        } else if (id == R.id.keep_note_btn) {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Width is recomputed on each configuration change, so a rotation switches a phone between
        // the 0.9 and 0.6 shares.
        applyDialogWidth()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the dialog adds the view to its own window.
        return inflater.inflate(R.layout.fragment_prior_note_dialog, container, false)
    }

    override fun onStart() {
        // By onStart the dialog and its window exist, so the width set here applies when the
        // dialog appears.
        applyDialogWidth()
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding waits until onViewCreated because findViewById needs the inflated layout.
        bindViews(view)
    }

    companion object {
        @JvmStatic
        fun newInstance(dialogModel: NoteOperationsDialogModel?): PriorNoteDialogFragment {
            val args = Bundle()
            args.putParcelable("dialog_model", dialogModel)
            val fragment = PriorNoteDialogFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
