/*
 * One adequacy entry whose only field is the nullable lab table.
 */
package com.drarato.compass.network.response.adequacy

class ResponseObject {
    var adequacyLabs: AdequacyLabs? = null
}
