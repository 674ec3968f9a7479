package com.drarato.compass.ui.prescription.containers

/**
 * Item exposing a display name and a mutable selection flag.
 */
interface SelectableItem2 {
    val name: String?
    var isSelected : Boolean
}
