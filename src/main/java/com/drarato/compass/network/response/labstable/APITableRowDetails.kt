/*
 * Detail under a cell, reusing APITableRowValue for its values plus flags.
 */
package com.drarato.compass.network.response.labstable

class APITableRowDetails {
    var flags: List<String>? = null

    var values: List<APITableRowValue>? = null
}
