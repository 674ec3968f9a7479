/*
 * Waits for the first global layout of a view, unregisters itself, then has the diagnosis options
 * sheet set its peek height from the measured views.
 */
package com.drarato.compass.ui.patientdetails.dialogs

import android.view.View
import android.view.ViewTreeObserver

class PeekHeightLayoutListener(private val view: View, private val sheet: DiagnosisOptionsBottomSheet):
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        DiagnosisOptionsBottomSheet.applyPeekHeight(sheet)
    }

}
