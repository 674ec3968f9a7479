/*
 * Declares the calls the settings screen makes to its presenter: check box changes, the
 * fingerprint toggle, saving, reloading and reading loaded settings.
 */
package com.drarato.compass.ui.home.settings.contract

import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.network.response.prescription.PrescriptionResponse

interface SettingsPresenter {
    fun refresh()

    fun onMultiSelectionChanged(
        child: Child,
        documentId: Int,
        checked: Boolean
    )

    fun onFingerprintToggled(checked: Boolean)

    fun saveSettingValue(
        sectionName: String?,
        checked: Boolean
    )

    /**
     * Nullable; SettingsContainerView.loadSettings adds no items when this returns null.
     */
    fun getPrescription(): PrescriptionResponse?
}
