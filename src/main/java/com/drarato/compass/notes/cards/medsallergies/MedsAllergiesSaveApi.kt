/*
 * Save response whose return object is a nullable boolean flag.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.network.response.CompassResponse

class MedsAllergiesSaveApi : CompassResponse() {

    var returnObject: Boolean? = null
}
