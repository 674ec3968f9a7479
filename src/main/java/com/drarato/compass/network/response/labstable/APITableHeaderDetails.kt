/*
 * Header detail holding flag strings and value strings, both nullable lists.
 */
package com.drarato.compass.network.response.labstable

class APITableHeaderDetails {
    var flags: List<String>? = null

    var values: List<String>? = null
}
