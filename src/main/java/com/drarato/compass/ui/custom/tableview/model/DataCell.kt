/*
 * TableCell subtype with no added state, built from text or comments.
 */
package com.drarato.compass.ui.custom.tableview.model

class DataCell : TableCell {
    constructor() : super()
    constructor(data: String) : super(data)
    constructor(dataList: List<String>) : super(dataList)
}
