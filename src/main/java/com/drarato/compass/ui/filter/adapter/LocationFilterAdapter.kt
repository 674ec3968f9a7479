/*
 * Drives a single-choice location list in a RecyclerView, where each row has a checkbox, a name
 * and, when the favorites flag is on, a star. The constructor sorts the items once, keeps a
 * snapshot in allItems and derives selectedItem from the isSelected flags. Checking a row rebuilds
 * filterItems as copies in which only rows sharing its key stay selected, reports the change to
 * filterItemSelectedListener and redraws everything. Tapping a star flips isFavorite in place and
 * reports it to favLocationListener, and restoreAll brings back the snapshot.
 */
package com.drarato.compass.ui.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem

class LocationFilterAdapter(
    locationFilterList: List<LocationFilterItem>,
    private val filterItemSelectedListener: ShiftFilterAdapter.FilterItemSelectedListener,
    private val selectedLocationMap: Map<String, String>,
    private val useItemString: Boolean,
    private val favLocationListener: FavoriteLocationListener
) : RecyclerView.Adapter<LocationFilterAdapter.LocationViewHolder>() {

    /**
     * Rows currently shown; each checkbox change replaces this list with new copies, so older item
     * objects drop out of it.
     */
    private var filterItems: List<LocationFilterItem> = locationFilterList
    private var layoutInflater: LayoutInflater? = null
    /**
     * Sorted snapshot taken in init that checkbox changes never touch, so restoreAll returns to
     * the selection the adapter was created with.
     */
    private var allItems: MutableList<LocationFilterItem> = mutableListOf()
    /**
     * Read once at construction, so it fixes both the sort in init and the row layout in
     * onCreateViewHolder for the adapter's lifetime.
     */
    private val favoritesEnabled =
        FeatureFlags.isFeatureEnabled(FeatureFlag.LOCATION_FAVORITES.key)

    // sets the selected item to the first selected entry of the list
    fun updateSelectedItem() {
        // Yields null when no row is selected; if several start selected, the earliest in sorted
        // order wins.
        selectedItem = filterItems.firstOrNull { it.isSelected }
    }

    /**
     * Can hold an item object that is no longer in filterItems once rows have been rebuilt as
     * copies.
     */
    private var selectedItem : LocationFilterItem? = null

    init {
        // set filterItems according to FF
        filterItems = if (favoritesEnabled) {
            // sort location options (favorites first, then alphabetically)
            filterItems.sortedWith(ChainedComparator(FavoriteFirstComparator(), String.CASE_INSENSITIVE_ORDER))
        } else {
            // sort location options (alphabetically)
            filterItems.sortedWith(NameComparator())
        }
        allItems = filterItems.toMutableList()
        updateSelectedItem()
    }

    /**
     * Compares the flags in reverse so favorites come first: for a favorite o1 and a non-favorite
     * o2, compareValues(false, true) is negative, so o1 sorts ahead; equal flags give 0.
     */
    class FavoriteFirstComparator : Comparator<LocationFilterItem> {
        override fun compare(o1: LocationFilterItem, o2: LocationFilterItem): Int {
            return compareValues(o2.isFavorite, o1.isFavorite)
        }
    }

    /**
     * Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha", unlike the
     * case-insensitive order used when favorites are on.
     */
    class NameComparator : Comparator<LocationFilterItem> {
        override fun compare(o1: LocationFilterItem, o2: LocationFilterItem): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    class ChainedComparator(
        private val firstComparator: Comparator<LocationFilterItem>,
        private val secondComparator: Comparator<String>
    ) : Comparator<LocationFilterItem> {
        override fun compare(o1: LocationFilterItem, o2: LocationFilterItem): Int {
            val firstComparison = firstComparator.compare(o1, o2)
            return if (firstComparison == 0) {
                // ties are ordered by name
                secondComparator.compare(o1.name, o2.name)
            } else {
                firstComparison
            }
        }
    }

    // key used to match items when the selection changes
    fun getFilterKey(filterItem: LocationFilterItem): String {
        // Rows with equal keys are checked and unchecked together, since the checkbox listener
        // selects every row whose key matches.
        return if (useItemString) filterItem.toString() else filterItem.clinicId
    }

    /**
     * Returns the currently selected LocationFilterItem.
     *
     * @return LocationFilterItem which is selected, or null.
     */
    fun getSelectedItem(): LocationFilterItem? {
        return selectedItem
    }

    class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val textView: TextView = itemView.findViewById(R.id.filter_option_tv)
        val checkBox: CheckBox = itemView.findViewById(R.id.filter_option_cb)
        /**
         * Nullable because findViewById returns null when the inflated layout has no star view,
         * and then the star steps in bind are skipped.
         */
        private val starView: ImageView? = itemView.findViewById(R.id.star_iv)

        init {
            // Tapping the name toggles the checkbox, which then fires the checked-change listener
            // set in onBindViewHolder.
            textView.setOnClickListener(this)
        }

        fun bind(locationFilterItem: LocationFilterItem,
                 favLocationListener: FavoriteLocationListener,
                 selectedItem: LocationFilterItem?) {
            starView?.setImageResource(
                if (locationFilterItem.isFavorite)
                    R.drawable.ic_fav_star_full
                else
                    R.drawable.ic_fav_star_empty
            )
            starView?.setOnClickListener {
                val wasFavorite = locationFilterItem.isFavorite
                starView.setImageResource(
                    if (wasFavorite)
                        R.drawable.ic_fav_star_empty
                    else
                        R.drawable.ic_fav_star_full
                )
                locationFilterItem.isFavorite = !wasFavorite
                if (locationFilterItem.isFavorite) {
                    favLocationListener.onFavorited(locationFilterItem.id.toInt())
                } else {
                    favLocationListener.onUnfavorited(locationFilterItem.id.toInt())
                }
                // selectedItem can be a different object with the same id, because checking
                // rebuilds rows as copies, so its flag is updated to match.
                if (selectedItem?.id == locationFilterItem.id) {
                    selectedItem.isFavorite = locationFilterItem.isFavorite
                }
            }
        }

        override fun onClick(view: View) {
            checkBox.setChecked(!checkBox.isChecked)
        }
    }

    override fun onBindViewHolder(
        locationFilterViewHolder: LocationViewHolder,
        position: Int
    ) {
        // Keeps this holder out of RecyclerView's reuse pool, so it is not handed to another
        // position after scrolling.
        locationFilterViewHolder.setIsRecyclable(false)
        val filterItem = filterItems[position]
        val key = getFilterKey(filterItem)
        locationFilterViewHolder.bind(filterItem, favLocationListener, selectedItem)
        locationFilterViewHolder.checkBox.contentDescription =
            "Location_checkbox_$position"
        locationFilterViewHolder.textView.contentDescription =
            "Location_name_$position"
        locationFilterViewHolder.checkBox.isChecked = filterItem.isSelected
        locationFilterViewHolder.textView.text = filterItem.name
        locationFilterViewHolder.checkBox.setOnCheckedChangeListener { compoundButton, b ->
            val selectedItems: MutableList<LocationFilterItem> =
                mutableListOf()
            // Example: with rows A, B and C, checking B yields copies selected as false, true,
            // false, and unchecking any row yields all false.
            filterItems.forEach { locationFilterItem ->
                selectedItems.add(
                    locationFilterItem.copy(
                        isSelected = getFilterKey(locationFilterItem) == key && b,
                    )
                )
            }
            filterItems = selectedItems.toMutableList()
            if (b) {
                selectedItem = filterItem
                filterItemSelectedListener.onFilterAdded(filterItem.name, filterItem.id.toString())
            } else {
                selectedItem = null
                // Unchecking clears every row, so every location leaves the selection too.
                filterItems.forEach { filterItemSelectedListener.onFilterRemoved(it.id.toString()) }
            }
            // A full rebind is needed because checking one row can uncheck the others.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return filterItems.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocationViewHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val locationResId =
            if (favoritesEnabled) R.layout.filter_location_favorites_layout else R.layout.filter_options_layout
        return LocationViewHolder(layoutInflater!!.inflate(locationResId, parent, false))
    }

    /**
     * Rows, order and selection go back to the init snapshot, and selectedItem is recomputed from
     * those restored flags.
     */
    fun restoreAll() {
        filterItems = allItems.toList()
        updateSelectedItem()
        notifyDataSetChanged()
    }

    interface FavoriteLocationListener {
        fun onFavorited(locationId: Int)
        fun onUnfavorited(locationId: Int)
    }

}
