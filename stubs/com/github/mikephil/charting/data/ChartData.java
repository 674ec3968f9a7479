// Stand-in for MPAndroidChart 3.0 (not served): the data sets a chart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.List;

public abstract class ChartData<S extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> {

    protected final List<S> dataSets;

    protected ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }

    public List<S> getDataSets() {
        return dataSets;
    }
}
