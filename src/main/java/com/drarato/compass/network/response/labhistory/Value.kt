/*
 * One dated reading; inRange is Boolean?, so it may be null.
 */
package com.drarato.compass.network.response.labhistory

class Value {
    var date: String? = null

    var value: String? = null

    var inRange: Boolean? = null
}
