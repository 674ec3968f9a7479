package com.drarato.compass.ui.prescription.containers

/**
 * Two items are equal only if both are this class and match on name and isSelected, so other
 * Selectable implementations never compare equal.
 */
class SelectableItem(
    override val name: String? = null,
    override var isSelected: Boolean = false
) : Selectable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectableItem) return false

        if (name != other.name) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    /**
     * isSelected is mutable and part of the hash, so toggling it changes hashCode while the item
     * sits in a hash collection.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "AkiCause(name=$name, isSelected=$isSelected)"
    }
}
