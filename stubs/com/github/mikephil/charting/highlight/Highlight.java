// Stand-in for MPAndroidChart 3.0 (not served): the selected point and the index of its data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Index of the data set in the chart data's getDataSets(). */
    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
