/*
 * Carries a mutable list of named groups, each holding a nullable list of signed note summaries
 * whose entries may also be null.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

open class CompBasicNotesResponse : CompassResponse() {
    var returnObject: MutableList<ReturnObject?>? = null

    class ReturnObject (
        val groupName: String,
        var signedNoteSummaries: List<SignedNoteSummaries?>?
    )
}
