/*
 * Reports the new state of a toggle as a single active flag.
 */
package com.drarato.compass.ui.home;

public interface ToggleCallback {
    void onToggle(boolean isActive);
}
