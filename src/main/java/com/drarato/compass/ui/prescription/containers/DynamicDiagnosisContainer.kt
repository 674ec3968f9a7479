/*
 * Lists the diagnoses returned by a DiagnosisNotesPresenter as rows inside a bound container. Each
 * row shows the code and description and a comment field. The parent section's control type
 * decides whether a row is editable, with a cancel icon and live comment updates, or read-only.
 * Comment edits are reported by row position. Cancel clicks go either to a NoteEditPresenter host
 * or back to the diagnosis controller.
 */
package com.drarato.compass.ui.prescription.containers

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.binding.AdditionalDiagnosesContainerBinding
import com.drarato.compass.ui.custom.ClearableEditText
import com.drarato.compass.ui.note.presenter.NoteEditPresenter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.PrescriptionPresenter
import com.drarato.compass.ui.prescription.delayorder.DiagnosisNotesPresenter
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.UiUtils

class DynamicDiagnosisContainer(
    val dynamicContainerParameters: DynamicContainerParameters,
    codesManager: AddedDiagnosesStore
) : ConstraintLayout(dynamicContainerParameters.context) {

    /**
     * Rows are inflated with a null parent, so the layout params on each row's XML root are not
     * applied before addView.
     */
    private val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val binding: AdditionalDiagnosesContainerBinding =
        AdditionalDiagnosesContainerBinding.inflate(
            LayoutInflater.from(dynamicContainerParameters.context),
            this,
            true
        )
    private val appState: PageTracker = dynamicContainerParameters.pageLoadTracker
    private val host: PrescriptionPresenter? = dynamicContainerParameters.presenter
    private val diagnosisController: DiagnosisNotesPresenter =
        DiagnosisNotesPresenter(host, dynamicContainerParameters, codesManager)

    init {
        renderDiagnoses()
    }

    /**
     * Removes existing children first, so the rows mirror only the controller's current list.
     */
    private fun renderDiagnoses() {
        binding.container.removeAllViews()
        // Keeps a minimum height even when the list is empty
        binding.container.minimumHeight = UiUtils.dpToPx(context, 50F).toInt()
        val addedDiagnoses = diagnosisController.getAddedDiagnoses()
        addedDiagnoses?.forEach { value ->
            val view: View = inflater.inflate(R.layout.item_additional_diagnosis_summary, null)
            val descriptionTv: TextView = view.findViewById(R.id.description_tv)
            val cancelImg: ImageView = view.findViewById(R.id.cancel_iv)
            val diagnosisComment: ClearableEditText =
                view.findViewById(R.id.additional_diagnosis_comment_et)
            val divider: View = view.findViewById(R.id.additional_diagnosis_divider)
            val additionalDiagnosisCode = value?.code ?: ""
            val additionalDiagnosisDesc = value?.description ?: ""
            descriptionTv.text = "$additionalDiagnosisCode $additionalDiagnosisDesc"
            val comment = value.comment ?: ""
            // The stored comment is set before any TextWatcher is attached, so filling it in does
            // not send an update back to the controller.
            diagnosisComment.setText(comment)
            cancelImg.drawable.setTint(diagnosisComment.currentHintTextColor)
            val elementType = dynamicContainerParameters.child?.sectionControlTypeID
            if (elementType == ElementType.AdditionalDiagnosis.value) {
                cancelImg.setOnClickListener {
                    onCancelClicked(value, it)
                }
                // The tag is the child count before this row is added, which is the row's
                // position; for the third diagnosis it is 2. The watcher sends that index with the
                // full text on every change, so updateComment is keyed by position.
                view.tag = binding.container.childCount
                diagnosisComment.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        diagnosisController.updateComment(view.tag as Int, s.toString())
                    }
                })

            } else if (elementType == ElementType.AdditionalDiagnosisReadOnly.value) {
                // Read-only rows disable input, clear the hint and hide the cancel icon, but still
                // record their position in the tag.
                diagnosisComment.inputType = InputType.TYPE_NULL
                diagnosisComment.isEnabled = false
                diagnosisComment.hint = ""
                view.tag = binding.container.childCount
                cancelImg.visibility = View.GONE
            }
            // Hides the divider under the last row: with 3 diagnoses, the row tagged 2 loses it. A
            // row of any other control type has no tag, so its divider stays.
            if (view.tag == addedDiagnoses!!.size - 1) {
                divider.visibility = View.GONE
            }
            binding.container.addView(view, binding.container.childCount)
        }
    }

    /**
     * A NoteEditPresenter host takes the item itself. Any other host passes it to the diagnosis
     * controller.
     */
    private fun onCancelClicked(value: AddedDiagnosisItem, v: View) {
        if(host is NoteEditPresenter) {
            host.addDiagnosis(value)
        } else {
            diagnosisController.removeDiagnosis(value)
        }
    }

    companion object
}
