// Stand-in for MPAndroidChart 3.0 (not served): the text drawn in the chart's bottom-right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String mText = "";

    public void setText(String text) {
        mText = text;
    }
}
