/*
 * Maps the resume notes status reply as a list of saved notes. Each note has its document id, view
 * type, modality type id and a saved date kept as an unparsed string.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.SerializedName

open class ResumeNotesStatusResponse : CompassResponse() {

    @SerializedName("returnObject")
    var returnObject: List<ResumeNoteReturnObject>? = null

    class ResumeNoteReturnObject {
        @SerializedName("documentID")
        var documentID: Int? = null

        @SerializedName("documentViewType")
        var documentViewType: Int? = null

        @SerializedName("modalityTypeID")
        var modalityTypeID: Int? = null

        @SerializedName("savedDate")
        var savedDate: String? = null
    }
}
