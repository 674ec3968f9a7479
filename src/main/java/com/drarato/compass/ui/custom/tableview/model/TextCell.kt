/*
 * TableCell subtype whose one-argument constructor sets the text with a null tag.
 */
package com.drarato.compass.ui.custom.tableview.model

class TextCell : TableCell {
    constructor(): super()
    constructor(data: String?): super(data, null)
    constructor(data: String?, dataTag: String?): super(data, dataTag)
}
