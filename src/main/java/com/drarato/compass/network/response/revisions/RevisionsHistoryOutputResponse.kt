/*
 * Response wrapper holding a nullable list of revision history entries.
 */
package com.drarato.compass.network.response.revisions

import com.drarato.compass.network.response.CompassResponse

open class RevisionsHistoryOutputResponse : CompassResponse() {
    var returnObject: MutableList<ReturnObject>? = null

    class ReturnObject {
        var date: String? = null
        var providerFirstName: String? = null
        var providerLastName: String? = null
        var providerPrefix: String? = null
        var reason: String? = null
        var documentID: Long = 0
        var isSelected = false
        /**
         * Joins prefix, first and last name with single spaces, leaving out the prefix and its
         * space when the prefix is null or empty; prefix "P", first "F", last "L" gives "P F L",
         * and an empty prefix gives "F L".
         */
        fun getProviderFullName(): String {
            val builder = StringBuilder()
            if (!providerPrefix.isNullOrEmpty()) {
                builder.append(providerPrefix)
                builder.append(" ")
            }
            return builder.append(providerFirstName).append(" ").append(providerLastName)
                .toString()
        }
    }
}
