/*
 * Holds one diagnosis entry; the metadata fields are typed Any? and so stay untyped.
 */
package com.drarato.compass.network.response.hospitalisationlist

class Diagnosis {
    var diagnosis: String? = null

    var entryDate: String? = null

    var entryUser: Any? = null

    var id: Int? = null

    var lastUpdateDate: Any? = null

    var lastUpdateUser: Any? = null

    var processKey: Any? = null
}
