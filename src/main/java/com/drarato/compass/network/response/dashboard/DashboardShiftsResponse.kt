/*
 * Carries a list of shift cards, each with a nullable shift name, patient count and ID.
 */
package com.drarato.compass.network.response.dashboard

import com.drarato.compass.network.response.CompassResponse

class DashboardShiftsResponse : CompassResponse() {
    var returnObject: List<ShiftCard>? = null

    class ShiftCard {
        var shiftName: String? = null
        var patientCount: Int? = null
        /**
         * Shift ID
         */
        var id: Int? = null
    }
}
