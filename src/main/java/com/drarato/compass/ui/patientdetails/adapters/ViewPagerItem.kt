/*
 * Pairs a tab title and an icon resource id, which defaults to -1, with that tab's fragment.
 */
package com.drarato.compass.ui.patientdetails.adapters

import androidx.fragment.app.Fragment

data class ViewPagerItem(var tabTitle:String, val tabIcon:Int =-1, val fragment: Fragment) {
    override fun toString(): String =
        "ViewPagerItem(tabTitle=$tabTitle, tabIcon=$tabIcon, fragment=$fragment)"
}
