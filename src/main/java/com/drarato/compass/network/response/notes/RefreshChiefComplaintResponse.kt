/*
 * Maps the refresh chief complaint reply as a list of document detail rows. Each row carries
 * section ids and name, a value and a date string, display and range flags, and nested Child
 * entries. Rows made in code go through Builder, which sets only children.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.prescription.Child
import com.google.gson.annotations.SerializedName

class RefreshChiefComplaintResponse : CompassResponse() {
    @SerializedName("returnObject")
    var returnObject: List<ReturnObject>? = null

    /**
     * This private constructor is the only constructor, so code must use Builder. Gson finds no
     * no-argument constructor, so it allocates parsed rows without running this constructor or
     * init.
     */
    class ReturnObject private constructor(builder: Builder){
        val children: List<Child>?

        @SerializedName("attributeSequence")
        var attributeSequence: String? = null
            private set

        /**
         * This is the one field here with a public setter, so callers may overwrite it after
         * parsing.
         */
        @SerializedName("detailGroup")
        var detailGroup: String? = null

        @SerializedName("displayIfNoValue")
        var displayIfNoValue: Boolean? = null
            private set

        @SerializedName("documentDetailID")
        var documentDetailID: Int? = null
            private set

        @SerializedName("inRange")
        var inRange: Boolean? = null
            private set

        @SerializedName("modelRowID")
        var modelRowID: String? = null
            private set

        @SerializedName("sectionControlTypeID")
        var sectionControlTypeID: Int? = null
            private set

        @SerializedName("sectionGroupID")
        var sectionGroupID: Int? = null
            private set

        @SerializedName("sectionID")
        var sectionID: Int? = null
            private set

        @SerializedName("sectionName")
        var sectionName: String? = null
            private set

        @SerializedName("value")
        var value: String? = null
            private set

        @SerializedName("valueDate")
        var valueDate: String? = null
            private set

        /**
         * Copies the Builder's children, and every annotated field starts null for rows built in
         * code.
         */
        init {
            this.children = builder.children
        }

        class Builder {

            internal var children: List<Child>? = null

            fun build(): ReturnObject {
                return ReturnObject(this)
            }

            /**
             * Returns the same Builder so calls can chain into build(), and passing null leaves
             * children null.
             */
            fun withChildren(children: List<Child>?): Builder {
                this.children = children
                return this
            }
        }
    }
}
