/*
 * Shows patient filters as selectable rows and passes row clicks to an optional listener, but only
 * while clickEnabled is true. setFilters replaces the contents of the list handed to the
 * constructor, and each bind stores its item on the holder so the click handler can report it.
 */
package com.drarato.compass.ui.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R

class PatientFilterAdapter(private val filters: MutableList<PatientFilterItem>) : RecyclerView.Adapter<PatientFilterAdapter.FilterViewHolder>() {

    var listener: FilterClickListener? = null
    /**
     * Starts false, so clicks are ignored until a caller enables them.
     */
    var clickEnabled = false

    fun setFilters(newFilters: List<PatientFilterItem>) {
        // Works on the constructor's list in place, so the caller's list changes too; passing that
        // same list as newFilters would leave it empty because clear runs first.
        filters.clear()
        filters.addAll(newFilters)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(filters[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_patient_filter_list, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int = filters.size

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val filterText: TextView = view.findViewById(R.id.patients_filter_tv)
        private val rootLayout: LinearLayout = view.findViewById(R.id.item_root_layout)
        /**
         * Set on every bind, so the click handler reports the item currently shown.
         */
        lateinit var filter: PatientFilterItem

        init {
            // the listener receives the whole item view
            rootLayout.setOnClickListener {
                if (clickEnabled) {
                    listener?.onFilterClicked(filter, view)
                }
            }
        }

        fun bind(filter: PatientFilterItem, position: Int) {
            this.filter = filter
            filterText.text = filter.title
            filterText.isSelected = filter.isSelected
            rootLayout.isSelected = filter.isSelected
            rootLayout.contentDescription = "Filter $position"
        }
    }

    interface FilterClickListener {
        fun onFilterClicked(filter: PatientFilterItem, view: View)
    }
}
