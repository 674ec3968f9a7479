/*
 * Lists locations with their number of incomplete notes and reports the id of a tapped location to
 * the OnLocationClickListener. Each IncompleteNotesLocation is bound to a LocationViewHolder,
 * which sets the name and count text and installs a click handler on the row container.
 */
package com.drarato.compass.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.binding.ItemUnsignedNotesLocationBinding
import com.drarato.compass.network.response.notes.IncompleteNotesLocation

class IncompleteNotesLocationAdapter(private var context: Context?,
                            private var unsignedNotesLocationsList: List<IncompleteNotesLocation>,
    private val onItemClickListener: OnLocationClickListener
) :
    RecyclerView.Adapter<IncompleteNotesLocationAdapter.LocationViewHolder>() {
    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(unsignedNotesLocationsList[position], onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val orderItemBinding = ItemUnsignedNotesLocationBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LocationViewHolder(orderItemBinding)
    }

    override fun getItemCount(): Int {
        return unsignedNotesLocationsList.size
    }

    class LocationViewHolder(
        private val binding: ItemUnsignedNotesLocationBinding
    ) : RecyclerView.ViewHolder(binding.container) {
        fun bind(
            location: IncompleteNotesLocation,
            onItemClickListener: OnLocationClickListener
        ) {
            binding.locationName.text = location.locationName
            // The count is turned into a String with toString before it is shown.
            binding.notesCount.text = location.incompleteNotesCount.toString()
            binding.container.setOnClickListener {
                // When locationID is null the tap does nothing; otherwise its toInt value is
                // passed to onLocationSelected.
                location.locationID?.toInt()?.let { locationId -> onItemClickListener.onLocationSelected(locationId) }
            }
        }
    }

    /**
     * Implemented by the screen that owns the list, so it can react to the chosen location id.
     */
    interface OnLocationClickListener {
        fun onLocationSelected(locationId: Int)
    }
}
