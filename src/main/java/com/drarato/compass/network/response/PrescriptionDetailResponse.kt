/*
 * Models the prescription detail payload: a list of sections, each with a name, IDs, a value and
 * its date, an in-range flag, a parent group and nested children.
 */
package com.drarato.compass.network.response

import com.drarato.compass.network.response.prescription.Child

open class PrescriptionDetailResponse : CompassResponse() {
    open var returnObject: List<ReturnObject>? = null

    /**
     * Every field is nullable and starts as null, so readers must allow for any of them being
     * absent.
     */
    open class ReturnObject {
        /**
         * Section Name Header
         */
        var sectionName: String? = null

        var sectionID: Int? = null

        /**
         * Section Control Type
         */
        var sectionControlTypeID: Int? = null

        var attributeSequence: String? = null

        /**
         * Section Value
         */
        var value: String? = null

        /**
         * Header Date
         */
        var valueDate: String? = null

        var inRange: Boolean? = null

        /**
         * Parent Header Name
         */
        var detailGroup: String? = null

        /**
         * Parent Section ID
         */
        var sectionGroupID: Int? = null
        var displayIfNoValue: Boolean? = null
        var children: List<Child>? = null
    }
}
