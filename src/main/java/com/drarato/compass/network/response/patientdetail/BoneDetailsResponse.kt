/*
 * Carries the bone detail payload: one nullable return object holding a lab table as header and
 * rows, plus medication administrations and active medication orders, in the same shape as the
 * anemia response.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class BoneDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var boneLabs: BoneLabs? = null
        var administrations: List<MedicationAdministration>? = null
        var activeMedicationOrders: List<OrderResponse>? = null
    }

    class BoneLabs {
        var header: kotlin.collections.List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
        var flags: List<String?>? = null
    }

}
