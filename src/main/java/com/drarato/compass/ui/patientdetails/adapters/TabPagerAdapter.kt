/*
 * Supplies ViewPager2 pages from a mutable list of tab items. createFragment returns the stored
 * fragment instance, and updateItems replaces the list contents in place, then redraws every page.
 */
package com.drarato.compass.ui.patientdetails.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabPagerAdapter(private val items: MutableList<McpViewPagerItem>, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    fun getItems(): MutableList<McpViewPagerItem> = items

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment = items[position].fragment
    fun updateItems(tabItems: List<McpViewPagerItem>) {
        items.clear()
        items.addAll(tabItems)
        notifyDataSetChanged()
    }
}
