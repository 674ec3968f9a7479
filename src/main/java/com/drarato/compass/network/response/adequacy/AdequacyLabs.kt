/*
 * Holds an adequacy lab table: header cells, rows and string flags, all nullable.
 */
package com.drarato.compass.network.response.adequacy

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class AdequacyLabs {
    var header: List<APITableHeader>? = null
    var rows: List<APITableRow>? = null
    var flags: List<String>? = null
}
