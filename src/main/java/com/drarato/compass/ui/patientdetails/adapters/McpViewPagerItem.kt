/*
 * Holds one pager tab's title, an icon resource defaulting to -1, and the page fragment.
 */
package com.drarato.compass.ui.patientdetails.adapters

import androidx.fragment.app.Fragment

data class McpViewPagerItem(val tabTitle: String, val tabIcon: Int = -1, val fragment: Fragment)
