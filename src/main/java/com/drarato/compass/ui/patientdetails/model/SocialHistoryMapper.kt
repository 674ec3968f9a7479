/*
 * Turns a social history map into a mixed list of display items. An empty map gives one
 * EmptySocialHistoryItem; otherwise each entry becomes one item, in the map's iteration order.
 */
package com.drarato.compass.ui.patientdetails.model

import java.util.ArrayList

class SocialHistoryMapper {

    fun toSocialHistoryItems(socialHistoryApi: Map<String, String>): List<Any> {

        var result: MutableList<Any> = ArrayList()

        if (socialHistoryApi.isEmpty()) {
            result.add(EmptySocialHistoryItem())
            return result
        }

        for (history in socialHistoryApi) {
            // Keys must match exactly, including the trailing colon; any other key becomes a
            // generic item.
            when (history.key) {
                "Tobacco Last updated:" -> result.add(TobaccoLastUpdatedItem(history.value))
                "Social Last updated:" -> result.add(SocialLastUpdatedItem(history.value))
                else -> result.add(GenericSocialHistoryItem(history.key, history.value))
            }
        }

        return result
    }
}
