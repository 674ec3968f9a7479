/*
 * Named table row made of APITableRowCell cells plus row flags.
 */
package com.drarato.compass.network.response.labstable

class APITableRow {
    var cells: List<APITableRowCell>? = null

    var flags: List<String>? = null

    var name: String? = null
}
