/*
 * Maps each social history row kind to the integer view type that SocialHistoryAdapter returns and
 * switches on.
 */
package com.drarato.compass.ui.patientdetails.adapters

enum class ItemViewType(private val viewType: Int) {
    ITEM(0),
    TOBACCO_LAST_UPDATED_ITEM(1),
    SOCIAL_LAST_UPDATED_ITEM(2),
    TOBACCO_LAST_UPDATED_ITEM_LAST(3),
    NO_RECORDS(4);

    fun getViewType() = viewType
}
