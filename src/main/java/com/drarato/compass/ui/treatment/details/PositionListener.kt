/*
 * Callback interface that receives the position of a selected item.
 */
package com.drarato.compass.ui.treatment.details

interface PositionListener {
    fun onItemSelected(pos: Int)
}
