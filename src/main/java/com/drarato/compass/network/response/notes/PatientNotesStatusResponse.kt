/*
 * Maps the patient notes status reply, where returnObject wraps a notes list. Each entry gives an
 * action code, view and modality type ids, a legacy flag, the note id and a version.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.SerializedName

open class PatientNotesStatusResponse : CompassResponse() {


    @SerializedName("returnObject")
    var returnObject: Notes? = null

    class Notes {
        @SerializedName("notes")
        var notes: List<NoteButtonsResponseReturnObject>? = null

    }

    class NoteButtonsResponseReturnObject {

        @SerializedName("action")
        var action: Int? = null

        @SerializedName("documentViewTypeId")
        var documentViewTypeId: Int? = null

        @SerializedName("isLegacy")
        var isLegacy: Boolean? = null

        @SerializedName("modalityTypeId")
        var modalityTypeId: Int? = null

        @SerializedName("noteId")
        var noteId: Int? = null

        /**
         * Here the version is read as a String, while CreateNoteResponse reads its version as an
         * Int.
         */
        @SerializedName("version")
        var version: String? = null
    }

}
