package com.drarato.compass.ui.patientdetails.fragments

/**
 * Base of the fragments shown as a tab of a tabbed patient details pane. A tab reloads its
 * content when refresh is called; hideLoading does nothing unless a tab overrides it.
 */
abstract class BaseTabFragment : PatientDetailBaseFragment() {
    abstract fun refresh()

    open fun hideLoading() {
    }
}
