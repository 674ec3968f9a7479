/*
 * Extends the base response with a nullable Boolean result field.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.network.response.CompassResponse

class HpNoteSaveApi: CompassResponse() {
    var returnObject: Boolean? = null
}
