/*
 * Shows a list of AutoPopulateModel rows, each with a checkbox and two optional text lines, where
 * tapping a row toggles its checkbox. When a different row is tapped, the row tapped before it is
 * unchecked. Each toggle writes the new state into both the model and the checkbox, then tells
 * ApplyButtonEnabledListener whether the tapped row is now checked. getFirstCheckedPosition reads
 * the resulting model flags back.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.patientdetails.model.AutoPopulateModel

class AutoPopulateAdapter(private val autoPopulateModels: List<AutoPopulateModel>, private val applyButtonEnabledListener: ApplyButtonEnabledListener) :
    RecyclerView.Adapter<AutoPopulateAdapter.AutoPopulateViewHolder>() {
    /**
     * The checkbox view of the row tapped last. It is unchecked directly when a different row is
     * tapped next.
     */
    private var selectedCheckBox: CheckBox? = null
    /**
     * Holds -1 until the first tap. After that it holds the position captured when the tapped row
     * was bound.
     */
    private var selectedPosition: Int = -1 // Keep track of the selected position

    /**
     * Scans the models in list order and returns the index of the first one flagged checked. For
     * an empty list the range 0..-1 is empty, so the result is -1, the same as when nothing is
     * checked. For example, flags [false, true, true] give 1.
     */
    fun getFirstCheckedPosition() : Int {
        val itemCount = autoPopulateModels.size -1
        for (i in 0..itemCount) {
            if (autoPopulateModels[i].isChecked) {
                return i
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoPopulateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AutoPopulateViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: AutoPopulateViewHolder, position: Int) {
        val autoPopulateModel = autoPopulateModels[position]
        holder.bind(autoPopulateModel)

        // The listener captures the position and model from this bind, so a tap acts on the row as
        // it was bound.
        holder.container.setOnClickListener {
            // A tap on a row other than the last tapped one clears the old model flag and the old
            // checkbox before toggling this row. A first tap, or a repeat tap on the same row,
            // only toggles, so tapping one row twice unchecks it.
            if (selectedPosition != -1 && position != selectedPosition) {
                autoPopulateModels[selectedPosition].isChecked = false
                selectedCheckBox?.isChecked = false
                // The model is set from the checkbox's current state before the checkbox is
                // flipped, so both end up as the negation of the old checkbox state.
                autoPopulateModel.isChecked = !holder.checkBox.isChecked
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            } else {
                autoPopulateModel.isChecked = !holder.checkBox.isChecked
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }

            selectedCheckBox = holder.checkBox
            // Apply follows the tapped row only: unchecking it disables apply even if another
            // model is still flagged checked.
            if (autoPopulateModel.isChecked) {
                applyButtonEnabledListener.onApplyEnabled()
            }
            else {
                applyButtonEnabledListener.onApplyDisabled()
            }
            selectedPosition = position
        }

    }

    override fun getItemCount(): Int {
        return autoPopulateModels.size
    }

    class AutoPopulateViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_auto_populate_tcm, parent, false)) {
        val container: ConstraintLayout = itemView.findViewById(R.id.auto_populate_item_container)
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.auto_populate_item_cb)

        private val admissionDischargeDateTextView: TextView = itemView
            .findViewById(R.id.auto_populate_item_admission_discharge_date_tv)
        private val dischargeDiagnosisTextView: TextView = itemView
            .findViewById(R.id.auto_populate_item_discharge_diagnosis_tv)

        /**
         * Null or blank text clears and hides the view.
         */
        private fun TextView.setTextIfNotBlank(text: String?) {
            if (!text.isNullOrBlank()) {
                visibility = View.VISIBLE
                this.text = text
            } else {
                visibility = View.GONE
                this.text = null
            }
        }

        /**
         * A null model clears and hides both text views and unchecks the checkbox.
         */
        fun bind(model: AutoPopulateModel?) {
            // The comparison with true maps a null model or a false flag to unchecked.
            checkBox.isChecked = model?.isChecked == true
            admissionDischargeDateTextView.setTextIfNotBlank(model?.admissionDischargeDate)
            dischargeDiagnosisTextView.setTextIfNotBlank(model?.dischargeDiagnosis)
        }
    }

    interface ApplyButtonEnabledListener {
        fun onApplyEnabled()
        fun onApplyDisabled()
    }
}
