/*
 * Callback that reports a toggle's new boolean state through onToggled.
 */
package com.drarato.compass.ui.prescription.containers;

public interface ToggleListener {
    void onToggled(boolean newValue);
}
