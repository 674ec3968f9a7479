/*
 * Mutable model for one table cell: text, tag, comments, display flags, width and validation
 * results, plus child cells. The view type it reports to the table library depends only on isWide,
 * so changing isWide changes which holder the adapter picks. Each constructor sets either text and
 * tag or the comment list, never both.
 */
package com.drarato.compass.ui.custom.tableview.model

import com.evrencoskun.tableview.adapter.IViewTypeModel

open class TableCell : IViewTypeModel {

    /**
     * Declared nullable but starts as an empty list. addChildCell appends cells in call order.
     */
    val childCells: MutableList<TableCell>? = ArrayList()

    fun addChildCell(cell: TableCell) {
        childCells?.add(cell)
    }

    /**
     * Returns 100 for a wide cell, otherwise 200.
     */
    override fun getViewType(): Int {
        return if (isWide) {
            100
        } else {
            200
        }
    }

    var text: String? = ""
        private set
    var tag: String? = ""
        private set

    var isCommented: Boolean = false

    var query: String? = null
        private set

    var comments: List<String>? = null
        private set
    var title: String = ""
    var subtitle: String? = ""

    var enabled: Boolean = true

    var width: Int = 0
    var isChecked: Boolean = false
    var isPinned: Boolean = false
    var isHighlighted: Boolean = false
    var selected: Boolean = false
    var isWide = false

    var isHidden: Boolean = false
    var visible: Boolean = true

    constructor()

    constructor(data: String) {
        this.text = data
    }

    /**
     * Only the comments are set; text and tag keep their empty defaults.
     */
    constructor(dataList: List<String>?) {
        this.comments = dataList
    }

    constructor(data: String?, tag: String?) {
        this.text = data
        this.tag = tag
        this.enabled = true
    }

    constructor(data: String, value: String, cmt: Boolean) {
        this.text = data
        this.tag = value
        this.enabled = true
        this.isCommented = cmt
    }

    var editable: Boolean = false
    var subCells: List<CellValidation>? = null
    var filters: List<String>? = null

    fun hasFlag(flag: String): Boolean {
        // This is true only when filters is non-null and lacks the flag, and at least one sub-cell
        // lists it. For example, with filters [] and one sub-cell flagged "Out of Range",
        // hasFlag("Out of Range") is true; a null filters or subCells gives false.
        return filters?.contains(flag) == false && subCells?.any { it.flags?.contains(flag) == true } == true
    }

}
