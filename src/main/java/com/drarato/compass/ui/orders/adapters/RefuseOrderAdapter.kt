package com.drarato.compass.ui.orders.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.ui.orders.unsigned.model.RefuseOrderModel

class RefuseOrderAdapter(
    @NonNull private val refuseOrderModelList: List<RefuseOrderModel>,
    private val continueButtonEnabledListener: RefuseOrderListener
) : RecyclerView.Adapter<RefuseOrderAdapter.RefuseOrderViewHolder>() {

    /**
     * -1 means no row has been tapped yet.
     */
    private var selectedPosition: Int = -1
    private var selectedCheckBox: CheckBox? = null

    interface RefuseOrderListener {
        fun onContinueDisabled()
        fun onContinueEnabled()
    }

    /**
     * Returns the id of the first checked model, or -1 when none is checked.
     */
    fun getSelectedItemId(): Int {
        for (index in refuseOrderModelList.indices) {
            if (refuseOrderModelList[index].checked) {
                return refuseOrderModelList[index].id
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RefuseOrderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return RefuseOrderViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RefuseOrderViewHolder, position: Int) {
        val innerModel = refuseOrderModelList[position]
        holder.bind(innerModel)
        val innerHolder = holder
        // The checked row's box may now be another holder's, so the box to clear follows it.
        if (innerModel.checked) {
            selectedCheckBox = holder.checkBox
        }
        // Only one row stays checked: tapping another row unchecks the previous model and
        // checkbox, and tapping the same row toggles it.
        holder.container.setOnClickListener { view: View ->

            if (selectedPosition != -1 && position != selectedPosition) {
                refuseOrderModelList[selectedPosition].checked = false
                selectedCheckBox?.isChecked = false
                // The new model state is the inverse of the checkbox before it flips below, so the
                // model and the box end up matching.
                innerModel.checked = !innerHolder.checkBox.isChecked
            } else {

                innerModel.checked = !innerHolder.checkBox.isChecked

            }

            innerHolder.checkBox.isChecked = !innerHolder.checkBox.isChecked

            selectedCheckBox = innerHolder.checkBox

            // Continue is enabled only when the tapped row ended up checked.
            if (innerModel.checked) {
                continueButtonEnabledListener.onContinueEnabled()
            } else {
                continueButtonEnabledListener.onContinueDisabled()
            }


            // The position is the one captured when this row was bound.
            selectedPosition = position
        }
    }

    override fun getItemCount(): Int {
        return refuseOrderModelList.size
    }


    class RefuseOrderViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_refuse_orders, parent, false)) {

        private val messageText: TextView =
            itemView.findViewById(R.id.refuse_message_tv)

        val container: ConstraintLayout = itemView.findViewById(R.id.refuse_orders_item_container)
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.item_cb)

        fun bind(model: RefuseOrderModel?) {
            // Set the message only if it's not blank
            setMessageIfNotBlank(messageText,model?.refuseOrderMessage)
            // A recycled row shows the model's state, not the box's from its last row.
            checkBox.isChecked = model?.checked == true
        }

        /**
         * A null or blank message leaves the view's current text as it is.
         */
        private fun setMessageIfNotBlank(textView: TextView, message: String?) {
            if (!message.isNullOrBlank()) {
                textView.text = message
            }
        }
    }
}
