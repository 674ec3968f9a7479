/*
 * One page of ListItem results; the paging fields may be null, and totalCount defaults to 0.
 */
package com.drarato.compass.network.response.patientlist

class ReturnObject {

    var listItems: List<ListItem>? = null

    var page: Int? = null

    var pageCount: Int? = null

    var pageSize: Int? = null

    var totalCount: Int = 0

}
