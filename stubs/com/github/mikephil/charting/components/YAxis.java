// Stand-in for MPAndroidChart 3.0 (not served): a y axis, with an optional line at zero.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {
    public boolean mDrawZeroLine;
    public int mZeroLineColor = Color.GRAY;
    public float mZeroLineWidth = Utils.convertDpToPixel(1f);

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public void setZeroLineWidth(float width) {
        mZeroLineWidth = Utils.convertDpToPixel(width);
    }
}
