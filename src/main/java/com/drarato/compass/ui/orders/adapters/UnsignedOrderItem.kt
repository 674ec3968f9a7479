/*
 * Plain row model for the unsigned orders list that holds order and patient display values plus
 * mutable UI state flags.
 */
package com.drarato.compass.ui.orders.adapters

/**
 * Fields are mutable so the view holder can write the viewed, selection and read-more state back
 * into the same object.
 */
data class UnsignedOrderItem(
    var id : String? = null,
    var enteredBy : String? = null,
    var locationName : String? = null,
    var orderDate : String? = null,
    var inRange : Boolean = false,
    var orderedBy : String? = null,
    var orderDescription : String? = null,
    var patientDateOfBirth : String? = null,
    var patientName : String? = null,
    var patientDemografics : String? = null,
    var orderAgeDisplayValue: String? = null,
    var isChecked: Boolean = false,
    var shouldShowReadMore: Boolean = false,
    var isReadMoreExpanded: Boolean = false,
    var shouldRevealActionMenu: Boolean = true,
    var wasViewed: Boolean = false
    )
