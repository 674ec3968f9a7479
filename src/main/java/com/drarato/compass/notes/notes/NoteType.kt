/*
 * Card types, each carrying the string that detail intents use to pick a screen.
 */
package com.drarato.compass.notes.notes

enum class NoteType(val value: String) {

    HOME_MEDS("Home Meds"),
    HISTORIES("Histories")

}
