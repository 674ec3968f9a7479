/*
 * Adds an id and audit fields to the PriorAverages values, for entries listed under
 * CacheHeader.chairsideTreatments.
 */
package com.drarato.compass.network.response.treatmenthistory

class ChairsideTreatments : PriorAverages() {
    var entryDate: String? = null
    var entryUser: String? = null
    var id = 0
    var lastUpdateDate: String? = null
    var lastUpdateUser: String? = null
    var processKey = 0
}
