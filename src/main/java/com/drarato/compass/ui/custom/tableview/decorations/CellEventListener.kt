/*
 * Callback contract for tap and long-press events on one table cell.
 */
package com.drarato.compass.ui.custom.tableview.decorations

interface CellEventListener {
    fun onCellClick()

    fun onCellLongClick()

}
