/*
 * Displays a read-only list of validation warnings, one row per TcmNoteValidationModel, showing
 * only its warningMessage and with no click handling.
 */
package com.drarato.compass.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.patientdetails.model.TcmNoteValidationModel

class TcmNoteValidationAdapter(
    @NonNull private val tcmNoteValidationModelList: List<TcmNoteValidationModel>
) : RecyclerView.Adapter<TcmNoteValidationAdapter.ValidationViewHolder>() {

    override fun onBindViewHolder(holder: ValidationViewHolder, position: Int) {
        val model = tcmNoteValidationModelList[position]
        holder.bind(model.warningMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ValidationViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return tcmNoteValidationModelList.size
    }

    /**
     * The holder inflates list_item_validate_note itself and finds the warning TextView once when
     * it is built, so bind only has to set the text.
     */
    class ValidationViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_validate_note, parent, false)) {

        private var warningText: TextView = itemView.findViewById(R.id.note_validation_warning_tv)

        /**
         * A null message leaves the TextView empty, because TextView shows null text as an empty
         * string.
         */
        fun bind(warningMessage: String?) {
            warningText.text = warningMessage
        }
    }
}
