/*
 * Names an item by an optional name and gives it a mutable selection flag.
 */
package com.drarato.compass.ui.prescription.containers

interface Selectable {
    val name: String?
    var isSelected : Boolean
}
