/*
 * Lists episodes of care, each with a checkbox, and keeps at most one of them selected. The
 * selection is stored in each item's isSelected flag, and the click lambda keeps those flags and
 * the visible checkboxes in step. For off-screen rows it asks UncheckItemsListener for their
 * holders. Every click reports through ApplyButtonEnabledListener whether the clicked item ended
 * up selected, so the host can enable or disable an apply action.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId

class EpisodeOfCareAdapter(
    private val episodeOfCareFHIRIdList: List<EpisodeOfCareFHIRId>,
    private val applyButtonEnabledListener: ApplyButtonEnabledListener,
    private val uncheckItemsListener: UncheckItemsListener,
) : RecyclerView.Adapter<EpisodeOfCareAdapter.EpisodeOfCareViewHolder>() {

    /**
     * Holds the last clicked position, not necessarily a selected one; it stays set after a row is
     * toggled off. -1 means no row has been clicked yet.
     */
    private var selectedPosition = -1

    /**
     * Example: after a click on row 2, a click on row 5 clears every selected item, unchecks each
     * visible one and checks row 5. The first click, or a second click on row 2, just toggles that
     * row.
     */
    private val onItemClicked: (Int, EpisodeOfCareFHIRId, View, EpisodeOfCareViewHolder) -> Unit =
        { position, eoc, _, holder ->

            if (selectedPosition != -1 && position != selectedPosition) {
                // The loop scans the whole list rather than only selectedPosition, because row
                // selections may have been set before any click.
                episodeOfCareFHIRIdList.forEachIndexed { index, it ->
                    if (it.isSelected) {
                        it.isSelected = false
                        (uncheckItemsListener.getViewHolderAt(index) as? EpisodeOfCareViewHolder)?.checkBox?.isChecked =
                            false
                    }
                }
                eoc.isSelected = true
                holder.checkBox.isChecked = true
            } else {
                // The new state is read from the checkbox before it flips, so the model and the
                // checkbox end up equal.
                eoc.isSelected = !holder.checkBox.isChecked
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }

            if (eoc.isSelected) {
                applyButtonEnabledListener.onItemSelected()
            } else {
                applyButtonEnabledListener.onItemDeselected()
            }

            selectedPosition = position
        }

    /**
     * Returns -1 when nothing is selected.
     */
    fun findSelectedPosition(): Int {
        return episodeOfCareFHIRIdList.indexOfFirst { it.isSelected }
    }

    override fun onBindViewHolder(holder: EpisodeOfCareViewHolder, position: Int) {
        val episodeOfCare = episodeOfCareFHIRIdList[position]
        holder.bind(episodeOfCare)

        // The position is captured when the row is bound, so it refers to where the row was at
        // that moment.
        holder.rootLayout?.setOnClickListener { onItemClicked(position, episodeOfCare, it, holder) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeOfCareViewHolder =
        EpisodeOfCareViewHolder(LayoutInflater.from(parent.context), parent)

    override fun getItemCount(): Int = episodeOfCareFHIRIdList.size

    class EpisodeOfCareViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_episodeofcare_layout, parent, false)) {
        private val context: Context = parent.context
        private val admitDateLabel: TextView? = itemView.findViewById(R.id.admit_date_label_tv)
        private val admitDate: TextView? = itemView.findViewById(R.id.admit_date_tv)
        private val modalityLabel: TextView? = itemView.findViewById(R.id.modality_label_tv)
        private val modality: TextView? = itemView.findViewById(R.id.modality_tv)
        val rootLayout: RelativeLayout? = itemView.findViewById(R.id.root_rl)
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.eoc_item_cb)

        fun bind(episodeOfCare: EpisodeOfCareFHIRId) {
            admitDateLabel?.text = context.getString(R.string.admit_date_label)
            modalityLabel?.text = context.getString(R.string.modality_label)

            admitDate?.text = episodeOfCare.admitDate
            checkBox.isChecked = episodeOfCare.isSelected
            val modalityTxt = episodeOfCare.dialysisModalityType

            // Without AKI status, the modality is shown as plain text.
            var modalityTypeText = SpannableString(modalityTxt)
            val akiStatus = episodeOfCare.isAki
            // The label is added only when isAki is true and a modality exists; null counts as
            // false.
            if (akiStatus != null && modalityTxt != null && akiStatus) {
                // Append the AKI label to the modality and make the label bold
                val akiLabel = context.getString(R.string.aki_label)
                val formatted = String.format("%s (%s)", modalityTxt, akiLabel)
                modalityTypeText = SpannableString(formatted)
                // For example, with modality "HD" and label "AKI", the formatted text is "HD
                // (AKI)" (length 8). The span runs from 4 to 7, so only "AKI" is bold, without the
                // space or the brackets.
                modalityTypeText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    (modalityTxt.length + 2),
                    (formatted.length - 1),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            modality?.text = modalityTypeText
        }
    }

    interface ApplyButtonEnabledListener {
        fun onItemSelected()
        fun onItemDeselected()
    }

    /**
     * May return null when the row at that position has no attached holder.
     */
    interface UncheckItemsListener {
        fun getViewHolderAt(position: Int): RecyclerView.ViewHolder?
    }
}
