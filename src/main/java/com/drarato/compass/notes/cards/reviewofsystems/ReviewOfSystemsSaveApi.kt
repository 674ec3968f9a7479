/*
 * Save response whose returnObject is a nullable Boolean.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.network.response.CompassResponse

class ReviewOfSystemsSaveApi : CompassResponse (){
    var returnObject: Boolean? = null
}
