/*
 * Binds one UnsignedOrderItem to a swipeable card and reports selection changes to the
 * UnsignedOrderListener. bind stores the item in currentItem, which the click, checkbox and swipe
 * callbacks read later. The viewed, selection and read-more flags live on the item, so a recycled
 * holder can restore them. Whether the read-more link shows is decided only after the description
 * view reports its measured width; updateReadMoreState then applies the stored expanded state
 * without animation. Tapping the card flips the checkbox, and tapping read more animates the
 * description open or closed.
 */
package com.drarato.compass.ui.orders.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import base.recycler.swipe.SwipeableViewHolder
import com.drarato.compass.R
import com.drarato.compass.binding.ItemUnsignedOrderBinding
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DrawableProvider
import com.drarato.compass.util.UiUtils

class UnsignedOrderViewHolder<T: UnsignedOrderItem>(private val binding: ItemUnsignedOrderBinding,
                                              private val callback: UnsignedOrderAdapter.UnsignedOrderListener?,
                                                    private val drawableResource: DrawableProvider): SwipeableViewHolder<T>(binding.cardView),
    View.OnClickListener {

/**
 * Item from the last bind; it is null before the first bind or when bind receives null.
 */
private var currentItem: UnsignedOrderItem? = null
    init {
        // The card fills the list width whatever width the layout was inflated with.
        itemView.layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT

        // click listeners
        binding.readMoreText.setOnClickListener(this)
        binding.unsignedOrderLayout.setOnClickListener(this)

        // Expand/collapse animation
        binding.orderDescText.setInterpolator(DecelerateInterpolator())
        binding.orderDescText.setAnimationDuration(300L)
    }

    /**
     * Swipes never dismiss the row; they can only reveal the action menu, and only when the bound
     * item allows it.
     */
    override fun isDismissible(): Boolean = false

    override fun canRevealActionMenu(): Boolean = currentItem?.shouldRevealActionMenu == true

    override fun getBackgroundView(direction: Int): View? =
        if (direction == ItemTouchHelper.LEFT)
            binding.leftBackground
        else binding.rightBackground

    override fun getForegroundView(): View? {
        return binding.unsignedOrderLayout
    }

    override fun bind(item: T?) {
        currentItem = item
        // The viewed flag is set on the item object itself as soon as it is bound.
        item?.wasViewed = true

        // In-range orders get the normal card background; all others, including a null item, get
        // the not-in-range drawable.
        if(item?.inRange == true){
            binding.unsignedOrderLayout.background = drawableResource.getDrawable(R.drawable.general_card_item_bg)
        }else{
            binding.unsignedOrderLayout.background = drawableResource.getDrawable(R.drawable.unsigned_order_not_in_range_bg)
        }

        binding.patientNameText.text = item?.patientName
        binding.orderGenderText.text = item?.patientDemografics


        val spannable = UiUtils.formatDiffText(binding.orderDescText.context, item?.orderDescription)

        binding.orderDescText.text = spannable

        // The formatted text is measured, and the read-more decision is deferred until the view
        // knows its width.
        measureDescription(binding.orderDescText.text.toString(), adapterPosition, item)

        binding.orderDateText.text = item?.orderAgeDisplayValue

        updateContentDescriptions()

        // The listener is detached while the checkbox is set from the item, so restoring the
        // selection on a recycled view does not call onOrderChecked; it is reattached afterwards.
        binding.orderCheckBox.setOnCheckedChangeListener(null)

        binding.orderCheckBox.isChecked = item?.isChecked == true

        binding.orderCheckBox.setOnCheckedChangeListener(::onCheckedChanged)

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.read_more_tv -> {
                binding.orderDescText.setAnimationDuration(300L)
                updateReadMoreText(currentItem)
            }
            // Tapping anywhere on the card flips the checkbox and reports the new state together
            // with the bound item.
            R.id.unsigned_order_layout -> {
                binding.orderCheckBox.isChecked = !binding.orderCheckBox.isChecked
                currentItem?.let {
                    callback?.onOrderChecked(
                        binding.orderCheckBox.isChecked,
                        it
                    )
                }
            }
        }
    }


    /**
     * Reports the new state, sets a position-based content description and logs a selected or
     * deselected event under the orders section.
     */
    private fun onCheckedChanged(button : CompoundButton, isChecked : Boolean) {

        currentItem?.let { callback?.onOrderChecked(isChecked, it); }

        val logMessage = if (isChecked) {
            binding.orderCheckBox.contentDescription = "item_checkbox_checked_$adapterPosition"
            binding.orderCheckBox.resources.getString(R.string.patient_selected)
        } else {
            binding.orderCheckBox.contentDescription = "item_checkbox_$adapterPosition"
            binding.orderCheckBox.resources.getString(R.string.patient_deselected)
        }

        CrashlyticsLogger.logSectionEvent(
            "orders", "orders", "toggle",
            logMessage
        )
    }

    private fun updateReadMoreText(item: UnsignedOrderItem?) {

        // isExpanded is read before toggle, so the label and the stored flag describe the state
        // after the toggle: a collapsed view shows the show-less text and stores true.
        if (binding.orderDescText.isExpanded()) {
            binding.readMoreText.text = binding.readMoreText.context.getString(R.string.show_more)
        } else {
            binding.readMoreText.text = binding.readMoreText.context.getString(R.string.show_less)
        }

        item?.isReadMoreExpanded = !binding.orderDescText.isExpanded()

        binding.orderDescText.toggle()
    }

    private fun measureDescription(descriptionText: String, position: Int, item: UnsignedOrderItem?) {
        // The text, position and item are captured at bind time; the listener runs once the text
        // view is measured.
        binding.orderDescText.setOnMeasureListener { width, height ->
            onDescriptionMeasured(descriptionText, position, item, width, height)
        }
    }


    private fun onDescriptionMeasured(
        descriptionText: String,
        position: Int,
        item: UnsignedOrderItem?, width: Int, height: Int
    ) {
        // Clearing the listener first means the measurement is handled once per bind.
        binding.orderDescText.setOnMeasureListener(null)

        // Read more appears only when the text needs more than three lines at the measured width.
        val shouldShowReadMore =
            UiUtils.exceedsLineLimit(descriptionText, width, binding.orderDescText, 3)

        if (shouldShowReadMore) {
            binding.readMoreText.contentDescription = "Read_More_txt_$position"
            binding.readMoreText.visibility = View.VISIBLE
        } else {
            binding.readMoreText.visibility = View.GONE
        }

        item?.shouldShowReadMore = shouldShowReadMore

        updateReadMoreState(item)
    }

    /**
     * Restores the stored state; with a null item both flags read false, so the link is hidden and
     * the text collapses.
     */
    private fun updateReadMoreState(item: UnsignedOrderItem?) {
        // Determine whether read more text should be expanded or collapsed
        val isExpanded = item?.isReadMoreExpanded == true
        val shouldShowReadMore = item?.shouldShowReadMore == true

        // Update UI state
        binding.readMoreText.visibility = if (shouldShowReadMore) View.VISIBLE else View.GONE
        binding.readMoreText.text = if (isExpanded) {
            binding.readMoreText.context.getString(R.string.show_less)
        } else {
            binding.readMoreText.context.getString(R.string.show_more)
        }

        // Apply the state without animation
        binding.orderDescText.setAnimationDuration(0L)
        // Zero duration applies the restored state at once; onClick sets 300 ms again before an
        // animated toggle.
        if (isExpanded) binding.orderDescText.expand() else binding.orderDescText.collapse()
    }


    /**
     * These labels use adapterPosition as it stands at bind time.
     */
    private fun updateContentDescriptions() {
        binding.orderCheckBox.contentDescription =
            "item_checkbox_$adapterPosition"
        binding.patientNameText.contentDescription =
            "item_patient_name$adapterPosition"
        binding.orderGenderText.contentDescription =
            "item_demographic$adapterPosition"
        binding.orderDescText.contentDescription =
            "item_order_desc$adapterPosition"
        binding.orderDateText.contentDescription =
            "item_order_date$adapterPosition"
    }
}
