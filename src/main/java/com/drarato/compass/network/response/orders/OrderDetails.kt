/*
 * Holds one order's fields as parsed values; every field is a nullable String defaulting to null
 * except inRange, which defaults to false when absent.
 */
package com.drarato.compass.network.response.orders

data class OrderDetails(
    var id: String? = null,

    var enteredBy: String? = null,

    var locationName: String? = null,

    var orderDate: String? = null,

    var inRange: Boolean = false,

    var orderedBy: String? = null,

    var orderDescription: String? = null,

    var patientDateOfBirth: String? = null,

    var patientFirstName: String? = null,

    var patientGender: String? = null,

    var patientLastName: String? = null,

    var orderAgeDisplayValue: String? = null,
)
