/*
 * Two dialysis locations, each with a fixed code read through getCode: InCenter is 1 and Home is
 * 2.
 */
package com.drarato.compass.ui.patientdetails.requests;

public enum DialysisLocation
{
    InCenter(1),
    Home(2);

    private final int code;

    DialysisLocation(final int newValue)
    {
        code = newValue;
    }

    public int getCode()
    {
        return code;
    }
}
