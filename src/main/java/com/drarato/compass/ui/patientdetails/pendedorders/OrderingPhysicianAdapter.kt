/*
 * Lists providers as single-choice filter options, each row a label plus a checkbox that mirrors
 * the provider's isSelected flag. Tapping a row clears isSelected on every selected provider,
 * unchecks their on-screen boxes through the listener's findViewHolder, then selects the tapped
 * provider. The adapter holds the caller's list itself, so flag changes show up there too.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.binding.FilterOptionsBinding
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse

class OrderingPhysicianAdapter(
    orderingPhysicianFilterList: MutableList<PendedOrdersResponse.Provider>,
    private val uncheckItemsListener: OnUncheckListener
) : RecyclerView.Adapter<OrderingPhysicianAdapter.OrderingPhysicianViewHolder>() {
    private var providers: MutableList<PendedOrdersResponse.Provider> = orderingPhysicianFilterList

    override fun onBindViewHolder(holder: OrderingPhysicianViewHolder, position: Int) {
        // Keeps RecyclerView from reusing this holder for another position.
        holder.setIsRecyclable(false)

        val provider = providers[position]
        holder.bind(provider)

        holder.binding.container.setOnClickListener(View.OnClickListener {

            // Only one provider may be selected: clear every other selection first
            providers.forEachIndexed { index, value ->
                if (value.isSelected) {
                    value.isSelected = false

                    // A holder of another class gives null here, so only the model flag changes
                    // and bind restores the box from isSelected on redraw.
                    val orderingPhysicianViewHolder =
                        uncheckItemsListener.findViewHolder(index) as? OrderingPhysicianViewHolder
                    orderingPhysicianViewHolder?.binding?.checkBox?.setChecked(false)
                }
            }

            // This runs after the loop, so tapping the already-selected row clears it and then
            // selects it again.
            provider.isSelected = true
            holder.binding.checkBox.setChecked(true)
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderingPhysicianViewHolder {
        val optionsBinding = FilterOptionsBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false
        )
        return OrderingPhysicianViewHolder(optionsBinding)
    }

    override fun getItemCount(): Int {
        return providers.size
    }

    class OrderingPhysicianViewHolder(var binding: FilterOptionsBinding) :
        RecyclerView.ViewHolder(
            binding.container
        ) {
        fun bind(orderingPhysicianItem: PendedOrdersResponse.Provider) {
            binding.label.text = orderingPhysicianItem.name

            // The box is display-only, and taps reach the container listener instead.
            binding.checkBox.isClickable = false
            binding.checkBox.isFocusable = false
            binding.checkBox.setChecked(orderingPhysicianItem.isSelected)
        }
    }

    /**
     * The host implements this, and findViewHolder must map an adapter index to a holder.
     */
    interface OnUncheckListener {
        fun onItemUnchecked(selectedPosition: Int)
        fun findViewHolder(index: Int): RecyclerView.ViewHolder
    }
}
