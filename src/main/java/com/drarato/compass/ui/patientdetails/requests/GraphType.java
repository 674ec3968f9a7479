/*
 * Graph kinds, each holding an integer value read through getValue. Default is -1 and the other
 * five run from 1 to 5.
 */
package com.drarato.compass.ui.patientdetails.requests;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public enum GraphType
{
    Default(-1),
    HgbGraph(1),
    CalPhosGraph(2),
    PthGraph(3),
    TrendGraph(4),
    WeightEdwGraph(5);

    @NonNull
    private static SparseArray valueMap = new SparseArray();
    static
    {
        for (final GraphType value : GraphType.values())
        {
            valueMap.put(value.getValue(), value);
        }
    }

    private final int value;

    GraphType(final int newValue)
    {
        value = newValue;
    }

    public int getValue()
    {
        return value;
    }
}
