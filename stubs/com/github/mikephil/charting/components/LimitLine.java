// Stand-in for MPAndroidChart 3.0 (not served): a labelled horizontal line at a fixed value.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    public final float mLimit;
    public final String mLabel;
    public float mLineWidth = Utils.convertDpToPixel(2f);
    public int mLineColor = Color.rgb(237, 91, 91);
    public Paint.Style mTextStyle = Paint.Style.FILL_AND_STROKE;
    public LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(width);
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setTextStyle(Paint.Style style) {
        mTextStyle = style;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }
}
