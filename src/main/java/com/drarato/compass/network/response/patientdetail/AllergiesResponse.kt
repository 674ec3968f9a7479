/*
 * Extends CompassResponse with returnObject, a nullable list of ReturnObject entries, each holding
 * nine nullable String fields.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class AllergiesResponse : CompassResponse() {

	var returnObject : List<ReturnObject>? = null

	class ReturnObject {

		/**
		 * Dates are kept as raw strings; nothing here parses or checks them.
		 */
		var inactiveDate: String? = null

		var type: String? = null

		var reaction: String? = null

		var severity: String? = null

		var updatedBy: String? = null

		var entryDate: String? = null

		var enteredBy: String? = null

		var name: String? = null

		var onsetDate: String? = null

    }
}
