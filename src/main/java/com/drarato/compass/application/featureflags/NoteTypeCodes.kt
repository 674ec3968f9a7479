package com.drarato.compass.application.featureflags

/**
 * Turns the note type code carried as text by the note dialogs into the note type number the
 * note screens take ("selected_note"). A code that is not a number gives 0, the extra's default.
 */
class NoteTypeCodes {

    fun getTypeCode(noteCode: String?): Int = noteCode?.trim()?.toIntOrNull() ?: 0

    companion object {
        @JvmField
        val instance = NoteTypeCodes()

        fun getNoteTypeCode(noteCode: String?): Int = instance.getTypeCode(noteCode)
    }
}
