/*
 * Converts AddedDiagnosisItem to and from a JSON object with the keys code, description and
 * comment. All three keys are read and written through one Moshi String adapter.
 */
package com.drarato.compass.ui.patientdetails.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AddedDiagnosisItemJsonAdapter(moshi: Moshi) : JsonAdapter<AddedDiagnosisItem>() {

    /**
     * The order here fixes the indices that selectName returns: 0 for code, 1 for description, 2
     * for comment.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "description", "comment")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "code"
    )

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): AddedDiagnosisItem {
        reader.beginObject()
        var code: String? = null
        var description: String? = null
        var comment: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = stringAdapter.fromJson(reader)
                1 -> description = stringAdapter.fromJson(reader)
                2 -> comment = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AddedDiagnosisItem(
            code,
            description,
            comment
        )
    }

    override fun toJson(writer: JsonWriter, value_: AddedDiagnosisItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are always written in the same fixed order: code, description, comment.
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("comment")
        stringAdapter.toJson(writer, value_.comment)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(").append("AddedDiagnosisItem").append(')') }
}
