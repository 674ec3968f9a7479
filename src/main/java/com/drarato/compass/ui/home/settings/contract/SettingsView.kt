/*
 * Declares the screen's loading, error, title and save-button callbacks, on top of RequestView.
 */
package com.drarato.compass.ui.home.settings.contract

import com.drarato.compass.ui.RequestView

interface SettingsView : RequestView {
    fun showLoading()

    fun hideLoading()

    fun showError()

    fun setTitle(title: String?)

    fun showSaveButton(hasMultiSelection: Boolean)
}
