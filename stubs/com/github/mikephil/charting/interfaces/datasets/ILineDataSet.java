// Stand-in for MPAndroidChart 3.0 (not served): what the chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet extends IBarLineScatterCandleBubbleDataSet<Entry> {
    List<Entry> getEntriesForXValue(float xValue);

    int getCircleColor(int index);

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isHorizontalHighlightIndicatorEnabled();

    float getHighlightLineWidth();
}
