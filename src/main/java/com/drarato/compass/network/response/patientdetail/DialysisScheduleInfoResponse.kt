package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class DialysisScheduleInfoResponse : CompassResponse() {
    var returnObject: DialysisScheduleReturnObject? = null

    class ReturnObject {
        var onTransplantList: Boolean? = null
        var primaryCauseOfRenalFailure: String? = null
        var vbp: String? = null
        var dialysisStartDate: String? = null
        var locationName: String? = null
        var schedule: String? = null
        var shift: String? = null
        /**
         * Day flags default to false, so a day never set reads as not scheduled.
         */
        var monday = false
        var tuesday = false
        var wednesday = false
        var thursday = false
        var friday = false
        var saturday = false
        var sunday = false
        var externalKey: String? = null
        /**
         * Defaults to 0, so an unset value cannot be told apart from an actual 0.
         */
        var dialysisModalityTypeID = 0
        var providerFirstName: String? = null
        var providerLastName: String? = null
        var careAlerts: MutableList<String?>? = null
    }

}
