/*
 * Dialog that lists TCM note validation warnings and lets the user either return or sign anyway.
 * newInstance puts the warnings into the fragment arguments. onCreate reads them back and builds
 * the adapter, and onViewCreated attaches that adapter and wires both buttons to onClick. onClick
 * forwards to the listener given through setListener. Dialog width comes from a dimension resource
 * on tablets and is 90% of the display width otherwise. The width is reapplied in onResume and on
 * configuration changes.
 */
package com.drarato.compass.ui.note.dialog

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.adapters.TcmNoteValidationAdapter
import com.drarato.compass.ui.patientdetails.model.TcmNoteValidationModel
import com.drarato.compass.util.UiUtils

class ValidateNoteDialogFragment : DialogFragment(), View.OnClickListener {

    interface OnDialogActionListener {
        fun onReturnClicked()

        fun onSignAnywayClicked()
    }

    private var validationWarnings: List<TcmNoteValidationModel>? = null
    private var adapter: TcmNoteValidationAdapter? = null
    private var listener: OnDialogActionListener? = null

    /**
     * For a display 1080 px wide, the width becomes (0.9 * 1080).toInt() = 972 px.
     */
    private fun setDialogWidthPercent() {
        // Returns early when the dialog or its window does not exist yet, or the fragment is
        // detached.
        val params = dialog?.window?.attributes ?: return
        val context = context ?: return
        val displayMetrics = UiUtils.getDisplayMetrics(context)
        // set width to 90% of the display width
        params.width = (0.9 * displayMetrics.widthPixels).toInt()
        // Writing the attributes back is what makes the window apply the new width.
        dialog?.window?.attributes = params
    }

    private fun setDialogWidthFromResource() {
        val params = dialog?.window?.attributes ?: return
        val context = context ?: return
        params.width = context.resources.getDimensionPixelSize(R.dimen.dialog_width)
        dialog?.window?.attributes = params
    }

    /**
     * Without arguments, validationWarnings stays null and onCreate builds no adapter.
     */
    private fun readArguments() {
        arguments?.let {
            validationWarnings = it.getParcelableArrayList(DIALOG_VALIDATE_NOTE_WARNING_LIST)
        }
    }

    private fun setupAdapter(tcmNoteValidationModelList: List<TcmNoteValidationModel>) {
        adapter = TcmNoteValidationAdapter(tcmNoteValidationModelList)
    }

    /**
     * The listener is held only in a field, not in the arguments, so a fragment instance recreated
     * by the system has none until this is called again.
     */
    fun setListener(listener: OnDialogActionListener) {
        this.listener = listener
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // Clicks are dropped while no listener is set, and ids other than the two buttons are
        // ignored.
        val listener = listener ?: return
        when (v.id) {
            R.id.return_btn -> listener.onReturnClicked()
            R.id.sign_anyway_btn -> listener.onSignAnywayClicked()
            else -> {}
        }
    }

    /**
     * Recomputes the width because the display width can change with the configuration, for
     * example on rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateDialogWidth()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The adapter is built here so that onViewCreated can attach it. If there are no warnings, the
     * adapter stays null and the list shows nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        validationWarnings?.let { setupAdapter(it) }
        // The style is set in onCreate, before the dialog is created from it.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.validate_note_dialog_fragment, container, false)
    }

    /**
     * The window exists by onResume, so the width can be applied here.
     */
    override fun onResume() {
        updateDialogWidth()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.validate_note_rv)
        val returnButton = view.findViewById<Button>(R.id.return_btn)
        val signAnywayButton = view.findViewById<Button>(R.id.sign_anyway_btn)
        returnButton.setOnClickListener(this)
        signAnywayButton.setOnClickListener(this)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Uses the dimension resource on tablets and the 90% rule otherwise. Nothing happens while
     * detached.
     */
    private fun updateDialogWidth() {
        context?.let {
            if (UiUtils.isTablet(it)) {
                setDialogWidthFromResource()
            } else {
                setDialogWidthPercent()
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = ValidateNoteDialogFragment::class.java.name

        /**
         * Key shared by newInstance for writing and readArguments for reading.
         */
        private const val DIALOG_VALIDATE_NOTE_WARNING_LIST = "dialog_note_validation_warning_list"

        @JvmStatic
        fun newInstance(tcmNoteValidationModelList: List<TcmNoteValidationModel>): ValidateNoteDialogFragment {
            val fragment = ValidateNoteDialogFragment()
            val args = Bundle()
            // The cast requires the caller's list to really be an ArrayList, otherwise it throws
            // ClassCastException.
            args.putParcelableArrayList(
                DIALOG_VALIDATE_NOTE_WARNING_LIST,
                tcmNoteValidationModelList as ArrayList<out Parcelable?>
            )
            fragment.arguments = args
            return fragment
        }
    }
}
