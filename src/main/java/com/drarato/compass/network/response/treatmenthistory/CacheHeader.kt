/*
 * Mutable holder for a cached record's audit fields and its chairside treatments, whose
 * PriorAverages base can point back to a CacheHeader.
 */
package com.drarato.compass.network.response.treatmenthistory

class CacheHeader {
    var cacheStateID: String? = null
    var cachedDateTime: String? = null
    var chairsideTreatments: List<ChairsideTreatments>? = null
    var dataTypeID: String? = null
    var entryDate: String? = null
    var entryUser: String? = null
    var id = 0
    var lastUpdateDate: String? = null
    var lastUpdateUser: String? = null
    var patientMasterID = 0
    var processKey = 0
}
