// Stand-in for MPAndroidChart 3.0 (not served): a set of bars. For stacked entries, segment k of
// the set (counted across all its entries) takes getColor(k).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
