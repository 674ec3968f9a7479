/*
 * Leaf value of the lab table: a string value, comment and flags.
 */
package com.drarato.compass.network.response.labstable

class APITableRowValue {
    var comment: String? = null

    var flags: List<String>? = null

    var value: String? = null
}
