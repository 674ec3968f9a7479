/*
 * Two history ranges, each with an int read through getValue: LastSixTx is 6 and LastSixMonth is
 * 7.
 */
package com.drarato.compass.ui.patientdetails.requests;

public enum TreatmentHistoryRange
{
    LastSixTx(6),
    LastSixMonth(7);

    private final int value;

    TreatmentHistoryRange(final int newValue)
    {
        value = newValue;
    }

    public int getValue()
    {
        return value;
    }
}
