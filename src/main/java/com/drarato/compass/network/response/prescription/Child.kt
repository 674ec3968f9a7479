/*
 * Moshi maps nested JSON section nodes into a recursive tree of Child objects. Almost every field
 * is nullable with a default, so absent keys still produce usable objects. The helper accessors
 * supply fallbacks when values are null. getChildFromList searches a whole subtree for the node
 * that matches a given one.
 */
package com.drarato.compass.network.response.prescription

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Child(var attributeSequence: Int? = 0,
                 var children: List<Child>? = null,
                 var detailGroup: Int? = 0,
                 var displayIfNoValue: Boolean? = false,
                 var inRange: Boolean? = true,
                 var sectionControlTypeID: Int = 0,
                 var sectionID: Int? = 0,
                 var modelRowID: String? = null,
                 var sectionGroupID: Int? = 0,
                 var sectionName: String? = null,
                 var value: String? = null,
                 var documentDetailID: Int? = 0,
                 var valueDate: String? = null,
                 var isRefreshButtonEnabled: Boolean? = false,
                 var isLoaded: Boolean? = false,
                 var isVisitDateDropdownEnabled: Boolean? = false,
                 var isLocationDropdownEnabled: Boolean? = false
) {

    fun isInRange(): Boolean {
        // A missing inRange value counts as in range.
        return inRange ?: true
    }


    fun getNotNullDocumentDetailID(): Int {
        return  documentDetailID ?: 0
    }

    fun detailGroupOrDefault(): Int {
        return detailGroup ?: 0
    }

    /**
     * Depth-first pre-order search: each node is tested before its children, and the first match
     * in list order wins. It ignores this instance and only searches the list it is given.
     */
    fun getChildFromList(childToFind: Child, childList: List<Child>): Child? {
        for (child in childList) {
            // A match needs all three keys to be equal, and two nulls count as equal, so a
            // sectionGroupID and modelRowID that are both null still match.
            if (child.sectionControlTypeID == childToFind.sectionControlTypeID && child.sectionGroupID == childToFind.sectionGroupID && child.modelRowID == childToFind.modelRowID
            ) {
                return child
            }
            if (child.children != null) {
                // children is a mutable var and cannot be smart-cast after the null check, so the
                // elvis supplies a non-null list.
                val result = getChildFromList(childToFind, child.children ?: emptyList())
                if (result != null) return result
            }
        }
        return null
    }

}
