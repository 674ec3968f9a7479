/*
 * Holds a prescription reply as mutable properties that default to null or 0: an optional
 * ReturnObject with document IDs and a list of SectionDetail rows, each of which may carry nested
 * Child entries.
 */
package com.drarato.compass.network.response.prescription

import com.drarato.compass.network.response.CompassResponse

class PrescriptionResponse: CompassResponse() {
    var returnObject : ReturnObject? = null

    class ReturnObject{
        var sectionDetails : List<SectionDetail>? = null
        var documentID : Int = 0
        var documentViewTypeID : Int = 0
        var modalityTypeID : Int? = null
    }

    /**
     * Unlike Child, its sequence and IDs are non-null Ints defaulting to 0.
     */
    class SectionDetail{
        var attributeSequence : Int = 0
        var children : List<Child>? = null
        var displayIfNoValue : Boolean? = null
        var inRange : Boolean? = null
        var modelRowID : String? = null
        var sectionControlTypeID : Int = 0
        var sectionGroupID : Int = 0
        var sectionID : Int = 0
        var sectionName : String? = null
        var value : String? = null
        var valueDate : String? = null
    }
}
