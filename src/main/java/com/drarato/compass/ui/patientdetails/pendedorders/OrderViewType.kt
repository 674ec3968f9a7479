/*
 * Integer codes for the four kinds of row in the pended-orders list.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

enum class OrderViewType(val value: Int) {
    CATEGORY(0), ORDER(1), NO_DATA(2), LAST_ORDER(3)
}
