/*
 * Shows a list of Selectable options as rows with a checkbox and lets the user toggle them by
 * tapping the row. Selection state lives in each Selectable's isSelected, which the holder reads
 * on bind and changes directly on click. Every holder gets the whole shared list and the listener,
 * so a tap on one row can clear the others. Rows that are bound get their checkbox unticked
 * directly, and for the rest the change is passed to the listener by index.
 */
package com.drarato.compass.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.binding.FilterOptionsBinding
import com.drarato.compass.ui.patientdetails.pendedorders.OrderingPhysicianAdapter
import com.drarato.compass.ui.prescription.containers.Selectable

class AkiCauseFilterAdapter(
    private var akiCauseFilterList: List<Selectable>,
    private val uncheckItemsListener: OrderingPhysicianAdapter.OnUncheckListener) :
    RecyclerView.Adapter<AkiCauseFilterAdapter.AkiCauseViewHolder>() {
    override fun onBindViewHolder(holder: AkiCauseViewHolder, position: Int) {

        val orderItem = akiCauseFilterList[position]
        holder.bind(orderItem, akiCauseFilterList, uncheckItemsListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AkiCauseViewHolder {
        val binding = FilterOptionsBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AkiCauseViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return akiCauseFilterList.size
    }

    class AkiCauseViewHolder(
        var binding: FilterOptionsBinding
    ) : RecyclerView.ViewHolder(binding.container) {
        fun bind(akiCauseItem: Selectable,akiCauseFilterList: List<Selectable>,
                 uncheckItemsListener: OrderingPhysicianAdapter.OnUncheckListener) {
            binding.label.text = akiCauseItem.name
            // The checkbox cannot take taps itself, so every toggle goes through the container's
            // click handler and keeps isSelected and the checkbox in step.
            binding.checkBox.isClickable = false
            binding.checkBox.isFocusable = false
            binding.checkBox.isChecked = akiCauseItem.isSelected
            binding.container.setOnClickListener {

                // Tapping a row that is already selected only clears that row and leaves the
                // others alone.
                if (akiCauseItem.isSelected) {
                    akiCauseItem.isSelected = false
                    binding.checkBox.isChecked = false
                    return@setOnClickListener
                }

                // Before selecting, every other selected item is cleared; for example, with A
                // selected and B tapped, index 0 is cleared, then B becomes the only one set to
                // selected.
                for ((index, item) in akiCauseFilterList.withIndex()) {
                    if (item.isSelected) {
                        item.isSelected = false
                        // If the cleared row has a bound AkiCauseViewHolder, its checkbox is
                        // unticked here; otherwise onItemUnchecked(index) passes the change on to
                        // the listener.
                        val viewHolder = uncheckItemsListener.findViewHolder(index)
                        if (viewHolder is AkiCauseViewHolder) {
                            viewHolder.binding.checkBox.isChecked = false
                        } else {
                            uncheckItemsListener.onItemUnchecked(index)
                        }
                    }
                }
                akiCauseItem.isSelected = true
                binding.checkBox.isChecked = true
            }

        }
    }
}
