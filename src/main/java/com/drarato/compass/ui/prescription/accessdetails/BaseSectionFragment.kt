/*
 * Holds one nullable note-action listener for subclasses; attachListener and setListener both
 * overwrite it, and getListener returns whatever was last set, possibly null.
 */
package com.drarato.compass.ui.prescription.accessdetails

import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.notes.view.NoteActionListener

abstract class BaseSectionFragment : BaseFragment() {

    private var listener: NoteActionListener? = null

    fun attachListener(listener: NoteActionListener?) {
        this.listener = listener
    }

    fun getListener(): NoteActionListener? {
        return listener
    }

    fun setListener(listener: NoteActionListener?) {
        this.listener = listener
    }
}
