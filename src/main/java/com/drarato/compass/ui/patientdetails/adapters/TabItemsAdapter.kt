/*
 * ViewPager2 adapter backed by a mutable list of ViewPagerItem supplied by the caller.
 * createFragment returns the fragment instance already stored in each item.
 */
package com.drarato.compass.ui.patientdetails.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabItemsAdapter(val tabItems:MutableList<ViewPagerItem>,  fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = tabItems.size

    override fun createFragment(position: Int): Fragment =  tabItems[position].fragment


    /**
     * This clears and refills the same list object passed to the constructor, so the caller's list
     * changes too.
     */
    fun replaceTabItems(newTabItems: List<ViewPagerItem>) {
        tabItems.clear()
        tabItems.addAll(newTabItems)
        notifyDataSetChanged() // Notify the adapter of the data change
    }
}
