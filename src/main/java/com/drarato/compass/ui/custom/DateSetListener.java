package com.drarato.compass.ui.custom;

/**
 * Custom listener for date set event.
 */
public interface DateSetListener {

    /**
     * The month is 1-based, since DatePickerDialogFragment adds one.
     */
    void onDateSet(int year, int month, int day);
}
