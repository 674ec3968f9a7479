/*
 * Bundles site details, active antibiotic orders and antibiotic administrations into one
 * returnObject; each list and returnObject itself stay null when absent.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class AccessDetailsSitesResponse : CompassResponse() {

	var returnObject : ReturnObject? = null

	class ReturnObject() {

		var details: List<AccessDetailsSite>? = null

		var activeAntibioticOrders: List<OrderResponse>? = null

		var antibioticAdministrations: List<MedicationAdministration>? = null
    }
}
