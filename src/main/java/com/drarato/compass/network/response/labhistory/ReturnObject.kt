/*
 * Lab history payload holding the lab list and a headers list.
 */
package com.drarato.compass.network.response.labhistory

class ReturnObject {
    var labs: List<Lab>? = null

    var headers: List<String>? = null
}
