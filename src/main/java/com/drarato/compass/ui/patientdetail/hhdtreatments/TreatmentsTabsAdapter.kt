/*
 * RecyclerView adapter for the treatments and vitals pages, all inflated from the same page
 * binding. Each ViewPagerItem's dataType ordinal is its view type, which picks a
 * CommentDataViewHolder for treatments or a DataViewHolder for vitals. The adapter keeps the last
 * treatments and vitals holders it created, so pauseHolders and resumeHolders can save and restore
 * their scroll positions and setHeaderEnabled can reach the treatments table adapter. replaceItems
 * swaps the whole list and redraws every page.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.binding.HhdTreatmentsPageBinding
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter

class TreatmentsTabsAdapter(
    val items: MutableList<ViewPagerItem>,
    private val fragmentParentView: ViewGroup,
    private val commentClickListener: BaseTableAdapter.OnTextSelectedListener
) : RecyclerView.Adapter<TableItemViewHolder>() {

    /**
     * Only the most recently created holder of each type is kept, and holders from the fallback
     * branch are not stored.
     */
    private var treatmentsHolder: CommentDataViewHolder? = null
    private var vitalsHolder: DataViewHolder? = null

    override fun onBindViewHolder(holder: TableItemViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            // dataType ordinals are compared with TabType ordinals, so the two must line up for
            // the right holder to be built.
            viewType == HhdTreatmentsDetailsFragment.TabType.TREATMENTS.ordinal -> {
                val binding: HhdTreatmentsPageBinding =
                    HhdTreatmentsPageBinding.inflate(inflater, parent, false)
                treatmentsHolder = CommentDataViewHolder(binding, fragmentParentView, commentClickListener)
                treatmentsHolder as CommentDataViewHolder
            }
            viewType == HhdTreatmentsDetailsFragment.TabType.VITALS.ordinal -> {
                val binding: HhdTreatmentsPageBinding =
                    HhdTreatmentsPageBinding.inflate(inflater, parent, false)
                vitalsHolder = DataViewHolder(binding, fragmentParentView, commentClickListener)
                vitalsHolder as DataViewHolder
            }
            else -> {
                // Any other view type gets a comment holder that is not tracked for pause, resume
                // or header changes.
                val binding: HhdTreatmentsPageBinding =
                    HhdTreatmentsPageBinding.inflate(inflater, parent, false)

                CommentDataViewHolder(binding, fragmentParentView, commentClickListener)
            }
        }
    }

    /**
     * Both calls are null-safe, so this does nothing before the holders exist.
     */
    fun pauseHolders() {
        treatmentsHolder?.saveScrollPosition()
        vitalsHolder?.saveScrollPosition()

    }

    fun resumeHolders() {
        treatmentsHolder?.restoreScrollPosition()
        vitalsHolder?.restoreScrollPosition()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].dataType.ordinal
    }

    fun replaceItems(tabItems: List<ViewPagerItem>) {
        // items is the list passed to the constructor, so clearing it also empties the caller's
        // list.
        items.clear()
        items.addAll(tabItems)
        notifyDataSetChanged()
    }

    fun setHeaderEnabled(headerEnabled: Boolean) {
        // Only the treatments holder is affected, and before it is created the call does nothing.
        treatmentsHolder?.getTableAdapter()?.setHighlightMultiLine(headerEnabled)
    }
}
