/*
 * Shows shift filters as checkbox rows with a name and a patient count, and keeps the "All Shifts"
 * option mutually exclusive with the individual shifts. Toggling a box, directly or by tapping its
 * texts, runs onFilterChecked. That method rewrites the selection through selectAllShifts or
 * updateShiftChecked and then reports the change to the FilterItemSelectedListener. Items are
 * replaced by copies with a new isSelected, and getCheckedShifts reads the selection back.
 */
package com.drarato.compass.ui.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem
import com.drarato.compass.util.AnalyticsTracker

class ShiftFilterAdapter(
    private var shifts: MutableList<ShiftFilterItem>,
    private val filterListener: FilterItemSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater? = null

    interface FilterItemSelectedListener {
        fun onFilterRemoved(filterValue: String)
        fun onFilterAdded(filterText: String, filterValue: String)
    }

    /**
     * With either value, "All Shifts" takes that value and every other shift is deselected. The
     * list object is refilled rather than replaced, so the list passed to the constructor changes
     * too, while setShifts installs a copy instead.
     */
    private fun selectAllShifts(checked: Boolean) {
        val updatedList = shifts.map { shift ->
            if (shift.name == "All Shifts") {
                shift.copy(isSelected = checked)
            } else {
                shift.copy(isSelected = false)
            }
        }
        shifts.clear()
        shifts.addAll(updatedList)
    }

    /**
     * Changes only the shift matched by id and always turns "All Shifts" off, so other individual
     * picks stay as they were.
     */
    private fun updateShiftChecked(shift: ShiftFilterItem, checked: Boolean) {
        val updatedList = shifts.map {
            if (shift.id == it.id) {
                it.copy(isSelected = checked)
            } else if (it.name == "All Shifts") {
                it.copy(isSelected = false)
            } else {
                it
            }
        }
        shifts.clear()
        shifts.addAll(updatedList)
    }

    private fun onFilterChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        // The item comes from the checkbox tag set in onBindViewHolder, and only its name and id
        // are used.
        val shift = buttonView?.tag as ShiftFilterItem
        // Handle "All Shifts" updates
        if (shift.name == "All Shifts") {
            selectAllShifts(isChecked)
        } else {
            updateShiftChecked(shift, isChecked)
        }

        // Update UI and notify listener
        if (isChecked) {
            // An analytics event is logged only when sanitizeName returns a non-null label.
            filterListener.onFilterAdded(shift.name, shift.id)
            val tracker = AnalyticsTracker.instance
            val eventLabel = tracker.sanitizeName(shift.name)
            if (eventLabel != null) {
                tracker.logEvent("patients", "patient_list", "filter", eventLabel)
            }
            // The redraw shows rows unticked by the exclusivity rules, such as "All Shifts" after
            // one shift is checked. Unchecking reports the removal by id without a redraw.
            notifyDataSetChanged()
        } else {
            filterListener.onFilterRemoved(shift.id)
        }
    }

    fun getCheckedShifts(): List<ShiftFilterItem> {
        return shifts.filter { it.isSelected }
    }

    override fun getItemCount(): Int = shifts.size

    fun setShifts(shifts: List<ShiftFilterItem>) {
        // Does not notify, so rows change only on a later refresh.
        this.shifts = shifts.toMutableList()
    }

    private class ShiftFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val titleTextView: TextView = itemView.findViewById(R.id.filter_option_tv)
        val accessoryTextView: TextView = itemView.findViewById(R.id.filter_option_accessory_tv)
        val checkBox: CheckBox = itemView.findViewById(R.id.filter_option_cb)

        init {
            // Weight 1 on both texts splits spare row width between them.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
            )
            titleTextView.layoutParams = params
            accessoryTextView.layoutParams = params
            titleTextView.setOnClickListener(this)
            accessoryTextView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Toggling the checkbox fires its change listener just as a direct tap does.
            checkBox.isChecked = !checkBox.isChecked
        }
    }

    /**
     * 1 gives "1 Patient"; 0 and 5 give "0 Patients" and "5 Patients".
     */
    private fun formatPatientCount(count: Int): String {
        val label = if (count == 1) "Patient" else "Patients"
        return "$count $label"
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Keeps this holder out of the recycled pool so it is not reused for another position.
        holder.setIsRecyclable(false)
        val shiftHolder = holder as ShiftFilterViewHolder
        val shiftItem = shifts[position]
        shiftHolder.checkBox.contentDescription = "Shift_checkbox_$position"
        shiftHolder.titleTextView.contentDescription = "Shift_name_$position"

        shiftHolder.checkBox.apply {
            isChecked = shiftItem.isSelected
            tag = shiftItem
            shiftHolder.titleTextView.text = shiftItem.name
            shiftHolder.accessoryTextView.text = formatPatientCount(shiftItem.patientsCount)
            // The count is hidden on the first row only.
            shiftHolder.accessoryTextView.visibility =
                if (position == 0) View.GONE else View.VISIBLE
        }

        // Shifts with no patients, unless of the all-selected type, get blue text on a pale grey
        // background.
        if (shiftItem.patientsCount == 0 && !shiftItem.isAllSelectedType) {
            val greyBlueColor =
                ContextCompat.getColor(holder.itemView.context, R.color.pale_grey)
            val blueColor =
                ContextCompat.getColor(holder.itemView.context, R.color.light_sapphire_blue)
            shiftHolder.titleTextView.setTextColor(blueColor)
            shiftHolder.accessoryTextView.setTextColor(blueColor)
            shiftHolder.itemView.setBackgroundColor(greyBlueColor)
        }

        shiftHolder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onFilterChecked(buttonView, isChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Created from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.filter_options_layout, parent, false)
        return ShiftFilterViewHolder(view)
    }
}
