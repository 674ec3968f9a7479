/*
 * Converts network OrderDetails records into UnsignedOrderItem rows: mapToItems runs each record
 * through mapToItem, which copies the plain fields and builds two display strings. The name comes
 * from formatPatientName and the demographics line from buildPatientDetails, which parses the ISO
 * date of birth with DateUtils. UI flags keep their defaults.
 */
package com.drarato.compass.ui.orders.adapters

import com.drarato.compass.network.response.orders.OrderDetails
import com.drarato.compass.util.DateUtils

class UnsignedOrderMapper {

    /**
     * A null value gives "Unknown"; any other value except "F", such as "M" or "", gives "Male".
     */
    private fun formatGender(gender: String?): String {

        return if(gender != null) if(gender == "F") "Female" else "Male" else "Unknown"
    }

    private fun buildPatientDetails(details:OrderDetails): String {

        var age = ""

        val locationName = details.locationName ?: ""

        // A missing or unparseable birth date returns an empty string, so gender and location are
        // dropped as well.
        val patientDOB = details.patientDateOfBirth ?: return ""

        val dateOfBirth =
            DateUtils.parseDate(patientDOB, DateUtils.DatePattern.ISO_LOCAL_DATE_TIME)
                ?: return ""

        val currentPatientAge = DateUtils.getAgeInYears(dateOfBirth)

        val currentPatientDOB = DateUtils.formatDate(dateOfBirth)

        // An age of 0, meaning under one year, stays blank, giving e.g. "Female | <date> |
        // \nWard".
        if (currentPatientAge > 0) {

            age = String.format("%sy ", currentPatientAge)
        }

        return String.format(
            "%s | %s | %s \n%s", formatGender(details.patientGender), currentPatientDOB, age, locationName)
    }

    private fun formatPatientName(details:OrderDetails): String {

        // With a null last name the result starts with a space, e.g. " John"; a null first name
        // leaves "Smith, ".
        val lastNamePrefix = if(details.patientLastName == null) "" else String.format(
            "%s,",
            details.patientLastName
        )

        val firstNamePrefix = details.patientFirstName ?: ""

        return String.format("%s %s",lastNamePrefix,firstNamePrefix)
    }

    fun mapToItem(orderDetails: OrderDetails): UnsignedOrderItem = UnsignedOrderItem(
        id = orderDetails.id,
        enteredBy = orderDetails.enteredBy,
        inRange = orderDetails.inRange,
        locationName = orderDetails.locationName,
        orderAgeDisplayValue = orderDetails.orderAgeDisplayValue,
        orderDate = orderDetails.orderDate,
        orderDescription = orderDetails.orderDescription,
        orderedBy = orderDetails.orderedBy,
        patientDateOfBirth = orderDetails.patientDateOfBirth,
        patientName = formatPatientName(orderDetails),
        patientDemografics = buildPatientDetails(orderDetails)
    )

    fun mapToItems(orderDetailsList: List<OrderDetails>): List<UnsignedOrderItem> =
        orderDetailsList.map { mapToItem(it) }
}
