/*
 * Renders a mixed list of social history entries. getItemViewType maps each item's class to an
 * ItemViewType code. onCreateViewHolder inflates the matching binding for that code, and
 * onBindViewHolder recomputes the code and casts the holder to match. Tobacco "last updated" rows
 * get one of two codes depending on the total list size, which decides whether their separator is
 * hidden. Social "last updated" rows always hide it.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.binding.LastUpdateItemBinding
import com.drarato.compass.binding.NoRecordsFoundItemBinding
import com.drarato.compass.binding.SocialHistoryLayoutBinding
import com.drarato.compass.ui.patientdetails.model.EmptySocialHistoryItem
import com.drarato.compass.ui.patientdetails.model.GenericSocialHistoryItem
import com.drarato.compass.ui.patientdetails.model.SocialLastUpdatedItem
import com.drarato.compass.ui.patientdetails.model.TobaccoLastUpdatedItem

/**
 * Items that are none of the three recognised classes fall to NO_RECORDS. NoRecordsViewHolder then
 * casts them to EmptySocialHistoryItem, so any other class throws ClassCastException.
 */
class SocialHistoryAdapter(
    private val items: List<Any>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item is GenericSocialHistoryItem -> ItemViewType.ITEM.getViewType()
            item is TobaccoLastUpdatedItem -> {
                // This checks the total list size, not the item's position. A list of 8 items
                // gives TOBACCO_LAST_UPDATED_ITEM and keeps the separator. A list of 7 or fewer
                // gives the LAST code and hides it.
                if (items.size > 7) {
                    ItemViewType.TOBACCO_LAST_UPDATED_ITEM.getViewType()
                } else {
                    ItemViewType.TOBACCO_LAST_UPDATED_ITEM_LAST.getViewType()
                }
            }

            item is SocialLastUpdatedItem -> ItemViewType.SOCIAL_LAST_UPDATED_ITEM.getViewType()
            else -> ItemViewType.NO_RECORDS.getViewType()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed here from the same item, so each cast matches the holder class
        // that onCreateViewHolder built for that code.
        when (getItemViewType(position)) {
            ItemViewType.ITEM.getViewType() -> (holder as ItemViewHolder).bind(items[position])
            ItemViewType.TOBACCO_LAST_UPDATED_ITEM.getViewType() -> (holder as TobaccoViewHolder).bind(
                items[position], false
            )

            ItemViewType.TOBACCO_LAST_UPDATED_ITEM_LAST.getViewType() -> (holder as TobaccoViewHolder).bind(
                items[position], true
            )

            ItemViewType.SOCIAL_LAST_UPDATED_ITEM.getViewType() -> (holder as SocialLastUpdatedViewHolder).bind(
                items[position]
            )

            else -> (holder as NoRecordsViewHolder).bind(items[position])
        }
    }

    /**
     * Both tobacco codes, and the social code, inflate the same LastUpdateItemBinding; the codes
     * differ only in the holder class or the bind flag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemViewType.ITEM.getViewType() -> {
                val binding = SocialHistoryLayoutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ItemViewHolder(binding)
            }

            ItemViewType.TOBACCO_LAST_UPDATED_ITEM.getViewType() -> {
                val binding = LastUpdateItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                TobaccoViewHolder(binding)
            }

            ItemViewType.TOBACCO_LAST_UPDATED_ITEM_LAST.getViewType() -> {
                val binding = LastUpdateItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                TobaccoViewHolder(binding)
            }

            ItemViewType.SOCIAL_LAST_UPDATED_ITEM.getViewType() -> {
                val binding = LastUpdateItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SocialLastUpdatedViewHolder(binding)
            }

            else -> {
                val binding = NoRecordsFoundItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                NoRecordsViewHolder(binding)
            }
        }
    }

    class ItemViewHolder(private val binding: SocialHistoryLayoutBinding) :
        RecyclerView.ViewHolder(binding.rootLayout) {
        private var item: GenericSocialHistoryItem? = null
        fun bind(item: Any?) {
            // A null item leaves whatever the recycled holder showed before.
            if (item == null) return

            this.item = item as GenericSocialHistoryItem
            binding.categoryTv.text = this.item!!.category
            binding.descriptionTv.text = this.item!!.description

        }
    }

    class TobaccoViewHolder(private val binding: LastUpdateItemBinding) :
        RecyclerView.ViewHolder(binding.container) {
        private var item: TobaccoLastUpdatedItem? = null
        fun bind(item: Any?, isLast: Boolean) {
            if (item == null) return
            this.item = item as TobaccoLastUpdatedItem
            binding.dateText.text = this.item!!.dateValue
            // The separator is only ever set to GONE, never back to visible. This is safe to rely
            // on because the two tobacco codes are separate view types: RecyclerView pools holders
            // by view type, so a hidden-separator holder is not reused for the non-last code.
            if (isLast)
                binding.separator.visibility = View.GONE
        }
    }

    class SocialLastUpdatedViewHolder(private val binding: LastUpdateItemBinding) :
        RecyclerView.ViewHolder(binding.container) {
        private var item: SocialLastUpdatedItem? = null
        fun bind(item: Any?) {
            if (item == null) return
            this.item = item as SocialLastUpdatedItem
            binding.dateText.text = this.item!!.dateValue
            // Social rows hide the separator every time, with no isLast check.
            binding.separator.visibility = View.GONE
        }
    }

    class NoRecordsViewHolder(binding: NoRecordsFoundItemBinding) :
        RecyclerView.ViewHolder(binding.constraintLayout) {
        private var item: EmptySocialHistoryItem? = null
        /**
         * Stores the item but sets no views, so the row shows only the layout's own content.
         */
        fun bind(item: Any?) {
            if (item == null) return
            this.item = item as EmptySocialHistoryItem
        }
    }

}
