/*
 * Response wrapper whose returnObject is a nullable list of section entries, each keeping a
 * section's ID, name, control type ID, string value and value date, range and empty-display flags,
 * and nested prescription Child items.
 */
package com.drarato.compass.network.response.sectiongroup

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.prescription.Child

open class SectionGroupResponse : CompassResponse() {
    var returnObject: MutableList<ReturnObject>? = null

    class ReturnObject {
        var attributeSequence: String? = null
        var children: MutableList<Child>? = null
        var detailGroup: String? = null
        var displayIfNoValue: Boolean? = null
        var inRange: Boolean? = null
        var sectionControlTypeID: Int? = null
        var sectionID: Int? = null
        var sectionName: String? = null
        var value: String? = null
        var valueDate: String? = null
    }
}
