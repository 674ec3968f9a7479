/*
 * One lab test with its name, units and dated readings.
 */
package com.drarato.compass.network.response.labhistory

class Lab {
    var name: String? = null

    var units: String? = null

    var values: List<Value>?= null
}
