/*
 * Table header holding a comment, flag and value strings, and nested details.
 */
package com.drarato.compass.network.response.labstable

class APITableHeader {
    var comment: String? = null

    var details: List<APITableHeaderDetails>? = null

    var flags: List<String>? = null

    var values: List<String>? = null
}
