/*
 * Receives a toggle's new state as a single isRound flag.
 */
package com.drarato.compass.notes.notes

interface ToggleListener {
    fun onChanged(isRound: Boolean)
}
