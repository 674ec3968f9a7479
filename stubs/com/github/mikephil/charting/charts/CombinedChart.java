// Stand-in for MPAndroidChart 3.0 (not served): bars and lines in one chart, bars drawn first.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends Chart<CombinedData> {

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getBarWidth() {
        BarData bars = getData() != null ? getData().getBarData() : null;
        return bars != null ? bars.getBarWidth() : super.getBarWidth();
    }

    /** When off, a tap on a stacked bar highlights only the segment tapped. */
    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }
}
