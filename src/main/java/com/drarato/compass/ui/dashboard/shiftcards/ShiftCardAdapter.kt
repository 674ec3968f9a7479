/*
 * Adapter that shows dashboard shift cards in a RecyclerView. updateShifts swaps in the card list
 * and the location ids together, then redraws every row. Each holder treats its inflated root view
 * as a ShiftCardSummaryView and attaches the shared click listener once, when the holder is
 * created. On each bind it fills in the shift name, the patient count and the shift id, and passes
 * the same location id list to every card.
 */
package com.drarato.compass.ui.dashboard.shiftcards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse
import com.drarato.compass.ui.home.dashboard.containers.ShiftCardSummaryView

class ShiftCardAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ShiftCardAdapter.ShiftCardViewHolder>() {

    /**
     * Assigned only in updateShifts. The card list starts empty, so no row is bound before this is
     * set.
     */
    private lateinit var locationId: ArrayList<String>

    private var shiftCards: List<DashboardShiftsResponse.ShiftCard> = mutableListOf()

    fun updateShifts(shiftCardsList: List<DashboardShiftsResponse.ShiftCard>, locationId: ArrayList<String>) {
        this.shiftCards = shiftCardsList
        this.locationId = locationId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShiftCardViewHolder {
        val inflater = LayoutInflater.from(context)
        // The root of this layout must be a ShiftCardSummaryView, because the holder casts
        // itemView to that type.
        val view = inflater.inflate(R.layout.shift_card_list_item, parent, false)
        return ShiftCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShiftCardViewHolder, position: Int) {
        holder.bind(shiftCards[position])
    }

    override fun getItemCount(): Int {
        return shiftCards.size
    }

    inner class ShiftCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cardView: ShiftCardSummaryView = itemView as ShiftCardSummaryView

        init {
            // Wired once per holder rather than on every bind, because the listener is the same
            // for all rows.
            cardView.setItemClickListener(onItemClickListener)
        }

        fun bind(shiftCard: DashboardShiftsResponse.ShiftCard) {
            cardView.setShiftTitleTvText(shiftCard.shiftName)
            cardView.showPatientsIcon()
            cardView.setPatientsCountText(shiftCard.patientCount.toString())
            cardView.setScheduleForShift(shiftCard.id.toString())
            cardView.setShiftData(locationId, shiftCard.id.toString())
        }
    }

    /**
     * Implemented by the adapter's owner. The adapter hands it to each card view and never calls
     * it directly.
     */
    interface OnItemClickListener {
        fun onShiftCardSelected(locationIds: ArrayList<String>, id: String, name: String?)
    }
}
