/*
 * Sorts allergy ReturnObject entries by name, comparing case-insensitively when both names exist
 * and using a fixed null order otherwise.
 */
package com.drarato.compass.util.comparators

import com.drarato.compass.network.response.patientdetail.AllergiesResponse.ReturnObject
import java.util.Comparator

class AllergyNameComparator : Comparator<ReturnObject> {
    
    /**
     * Orders allergies by name, ignoring case; null names sort first.
     */
    override fun compare(returnObject: ReturnObject, rightReturnObject: ReturnObject): Int {
        return if (listOf(returnObject.name, rightReturnObject.name).all {
                it != null
            }) {
            // Both names are non-null here, so "latex" against "Latex" gives 0.
            returnObject.name!!.compareTo(rightReturnObject.name!!, true)
        } else {
            // Reached when at least one name is null: two nulls give 0, and (null, "Peanut") gives
            // -1.
            when {
                returnObject.name == rightReturnObject.name -> 0
                returnObject.name == null -> -1
                else -> 1
            }
        }
    }
    
}
