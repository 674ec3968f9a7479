package com.drarato.compass.ui.notes.view

import com.drarato.compass.ui.RequestView

/**
 * View contract for the prior-note dialog; it adds progress toggling to RequestView.
 */
interface NotePriorDialogView : RequestView {

    fun showProgress()

    fun hideProgress()
}
