/*
 * Data holder for one optional card name, null by default.
 */
package com.drarato.compass.notes.notes

data class Card(val cardName: String? = null)
