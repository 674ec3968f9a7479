/*
 * Nests a ReturnObject carrying OrderDetails plus group and total counts inside a CompassResponse.
 */
package com.drarato.compass.network.response.orders

import com.drarato.compass.network.response.CompassResponse

class UnsignedOrderResponse : CompassResponse() {

	var returnObject : ReturnObject? = null

	class ReturnObject {

		/**
		 * Both counts stay 0 when not set; the orders list stays null.
		 */
		var groupCount = 0

		var totalCount = 0

		var orders: List<OrderDetails>? = null


	}
}
