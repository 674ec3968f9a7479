/*
 * Reports a chosen shift: its dates as a list, its facility and its worker id.
 */
package com.drarato.compass.ui.home;

import java.util.ArrayList;

public interface ShiftSelectionCallback {
    void onShiftSelected(ArrayList<String> shiftDate, String facility, String shiftWorkerId);
}
