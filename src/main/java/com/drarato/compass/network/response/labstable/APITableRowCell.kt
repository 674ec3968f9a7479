/*
 * Table cell holding typed values, nested details, flags and a separator string.
 */
package com.drarato.compass.network.response.labstable

class APITableRowCell {
    var details: List<APITableRowDetails>? = null

    var flags: List<String>? = null

    var separator: String? = null

    var values: List<APITableRowValue>? = null
}
