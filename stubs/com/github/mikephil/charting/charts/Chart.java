// Stand-in for MPAndroidChart 3.0 (not served): a chart view that draws its data plainly on a
// Canvas (grid, x axis and left y axis with labels, limit lines, bars, lines, the highlighted point
// and its marker). When fewer x units are visible than the data spans, a horizontal drag scrolls;
// a tap highlights the nearest point. No zooming, no legend, no right axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected Paint mGridBackgroundPaint = new Paint();
    protected boolean mHighlightFullBar = true;
    protected boolean mDrawBarShadow;
    protected boolean mDrawValueAboveBar = true;

    private T data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawGridBackground;
    private float extraLeft;
    private float extraRight;
    private float extraBottom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private Highlight highlight;
    private Entry highlightedEntry;
    private int highlightedStack;

    // Ranges of the last draw; scrollOffset is the distance from xMin to the first visible x.
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    private float visibleMin;
    private float visibleMax;
    private float scrollOffset;
    private float downX;
    private float lastX;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("#,##0.##");

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Redraws after the data or its settings were changed in place. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** At most this many x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** A drag scrolls in this stand-in and never highlights. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** This stand-in does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** This stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Offsets in dp. */
    public void setExtraLeftOffset(float offset) {
        extraLeft = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        extraRight = Utils.convertDpToPixel(offset);
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = Utils.convertDpToPixel(offset);
    }

    /** Bar width in x units. */
    protected float getBarWidth() {
        return 0.85f;
    }

    private static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    private float px(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - visibleMin) / (visibleMax - visibleMin) * content.width();
    }

    private float py(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private List<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> dataSets() {
        return data.getDataSets();
    }

    /** Takes the x and y ranges from the data and the axes; false when there is nothing to draw. */
    private boolean computeRanges() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (IBarLineScatterCandleBubbleDataSet<? extends Entry> set : dataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                // bars rise from zero
                boolean bar = e instanceof BarEntry;
                minY = Math.min(minY, bar ? Math.min(0f, e.getY()) : e.getY());
                maxY = Math.max(maxY, bar ? Math.max(0f, e.getY()) : e.getY());
            }
        }
        if (minX > maxX) {
            return false;
        }
        xMin = xAxis.mCustomAxisMin ? xAxis.mAxisMinimum : minX - xAxis.mSpaceMin;
        xMax = xAxis.mCustomAxisMax ? xAxis.mAxisMaximum : maxX + xAxis.mSpaceMax;
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax = xMin + 1f;
        }
        float span = maxY > minY ? maxY - minY : Math.max(1f, Math.abs(maxY));
        yMin = axisLeft.mCustomAxisMin ? axisLeft.mAxisMinimum : minY - span * 0.1f;
        yMax = axisLeft.mCustomAxisMax ? axisLeft.mAxisMaximum : maxY + span * 0.1f;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float range = visibleXRangeMaximum > 0 ? Math.min(xMax - xMin, visibleXRangeMaximum) : xMax - xMin;
        scrollOffset = Math.max(0f, Math.min(scrollOffset, xMax - xMin - range));
        visibleMin = xMin + scrollOffset;
        visibleMax = visibleMin + range;
        return true;
    }

    /** Label values from min to max: round steps, at most about labelCount of them. */
    private static float[] ticks(AxisBase axis, float min, float max) {
        double interval = (max - min) / axis.mLabelCount;
        if (!(interval > 0)) {
            return new float[0];
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double ratio = interval / magnitude;
        double step = (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1) * magnitude;
        if (axis.mGranularityEnabled && step < axis.mGranularity) {
            step = axis.mGranularity;
        }
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private static String format(AxisBase axis, float value, DecimalFormat fallback) {
        return axis.mValueFormatter != null ? axis.mValueFormatter.getFormattedValue(value, axis) : fallback.format(value);
    }

    private void textStyle(int color, float size, Paint.Align align) {
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        textPaint.setTextAlign(align);
    }

    private void axisText(AxisBase axis, Paint.Align align) {
        textStyle(axis.mTextColor, axis.mTextSize, align);
        textPaint.setTypeface(axis.mTypeface);
    }

    private void stroke(int color, float width, DashPathEffect effect) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(effect);
    }

    private void fill(int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /** Sets the content rectangle: the view less padding, extra offsets and room for the labels. */
    private void layoutContent(float[] xTicks, float[] yTicks) {
        float left = getPaddingLeft() + extraLeft;
        float right = getWidth() - getPaddingRight() - extraRight;
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - extraBottom;
        if (axisLeft.mEnabled && axisLeft.mDrawLabels) {
            axisText(axisLeft, Paint.Align.RIGHT);
            float widest = 0f;
            for (float value : yTicks) {
                widest = Math.max(widest, textPaint.measureText(format(axisLeft, value, defaultFormat)));
            }
            left += widest + dp(5);
        }
        if (xAxis.mEnabled && xAxis.mDrawLabels) {
            axisText(xAxis, Paint.Align.CENTER);
            float widest = 0f;
            for (float value : xTicks) {
                widest = Math.max(widest, textPaint.measureText(format(xAxis, value, defaultFormat)));
            }
            double angle = Math.toRadians(xAxis.mLabelRotationAngle);
            float height = (float) (Math.abs(widest * Math.sin(angle)) + Math.abs(-textPaint.ascent() * Math.cos(angle)));
            if (xAxis.mPosition == XAxis.XAxisPosition.BOTTOM) {
                bottom -= height + dp(5);
            } else {
                top += height + dp(5);
            }
        }
        viewPortHandler.getContentRect().set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !computeRanges()) {
            textStyle(noDataTextColor, dp(12), Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float[] xTicks = xAxis.mEnabled ? ticks(xAxis, visibleMin, visibleMax) : new float[0];
        float[] yTicks = axisLeft.mEnabled ? ticks(axisLeft, yMin, yMax) : new float[0];
        layoutContent(xTicks, yTicks);
        RectF content = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        drawXAxis(canvas, content, xTicks);
        drawYAxis(canvas, content, yTicks);

        int saved = canvas.save();
        canvas.clipRect(content);
        List<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = dataSets();
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i) instanceof BarDataSet) {
                drawBars(canvas, content, (BarDataSet) sets.get(i), i);
            }
        }
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i) instanceof ILineDataSet) {
                drawLine(canvas, content, (ILineDataSet) sets.get(i), i);
            }
        }
        canvas.restoreToCount(saved);

        drawLimitLines(canvas, content);
        if (drawMarkers && marker != null && highlight != null) {
            float x = px(highlight.getX());
            if (x >= content.left && x <= content.right) {
                marker.draw(canvas, x, py(highlight.getY()));
            }
        }
        if (description.mEnabled && description.mText != null && !description.mText.isEmpty()) {
            textStyle(description.mTextColor, description.mTextSize, Paint.Align.RIGHT);
            textPaint.setTypeface(description.mTypeface);
            canvas.drawText(description.mText, getWidth() - getPaddingRight() - dp(5),
                    getHeight() - getPaddingBottom() - dp(5), textPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content, float[] ticks) {
        if (!xAxis.mEnabled) {
            return;
        }
        boolean bottom = xAxis.mPosition == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.mDrawGridLines) {
            stroke(xAxis.mGridColor, xAxis.mGridLineWidth, xAxis.mGridDashPathEffect);
            for (float value : ticks) {
                canvas.drawLine(px(value), content.top, px(value), content.bottom, paint);
            }
        }
        if (xAxis.mDrawAxisLine) {
            stroke(xAxis.mAxisLineColor, xAxis.mAxisLineWidth, null);
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (!xAxis.mDrawLabels) {
            return;
        }
        float angle = xAxis.mLabelRotationAngle;
        axisText(xAxis, angle < 0 ? Paint.Align.RIGHT : angle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
        float textHeight = -textPaint.ascent();
        float shift = xAxis.mCenterAxisLabels && ticks.length > 1 ? (ticks[1] - ticks[0]) / 2f : 0f;
        for (float value : ticks) {
            float x = px(value + shift);
            float anchorY = bottom ? content.bottom + dp(5) : content.top - dp(5) - textHeight;
            int saved = canvas.save();
            canvas.rotate(angle, x, anchorY);
            canvas.drawText(format(xAxis, value + shift, defaultFormat), x, anchorY + textHeight, textPaint);
            canvas.restoreToCount(saved);
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, float[] ticks) {
        if (!axisLeft.mEnabled) {
            return;
        }
        if (axisLeft.mDrawGridLines) {
            stroke(axisLeft.mGridColor, axisLeft.mGridLineWidth, axisLeft.mGridDashPathEffect);
            for (float value : ticks) {
                canvas.drawLine(content.left, py(value), content.right, py(value), paint);
            }
        }
        if (axisLeft.mDrawZeroLine && yMin <= 0f && yMax >= 0f) {
            stroke(axisLeft.mZeroLineColor, axisLeft.mZeroLineWidth, null);
            canvas.drawLine(content.left, py(0f), content.right, py(0f), paint);
        }
        if (axisLeft.mDrawAxisLine) {
            stroke(axisLeft.mAxisLineColor, axisLeft.mAxisLineWidth, null);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisLeft.mDrawLabels) {
            axisText(axisLeft, Paint.Align.RIGHT);
            for (float value : ticks) {
                canvas.drawText(format(axisLeft, value, defaultFormat), content.left - dp(5),
                        py(value) - textPaint.ascent() / 2f, textPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content) {
        for (LimitLine limit : axisLeft.mLimitLines) {
            float y = py(limit.mLimit);
            if (!limit.mEnabled || y < content.top || y > content.bottom) {
                continue;
            }
            stroke(limit.mLineColor, limit.mLineWidth, null);
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (limit.mLabel == null || limit.mLabel.isEmpty()) {
                continue;
            }
            LimitLine.LimitLabelPosition position = limit.mLabelPosition;
            boolean left = position == LimitLine.LimitLabelPosition.LEFT_TOP
                    || position == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean top = position == LimitLine.LimitLabelPosition.LEFT_TOP
                    || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            textStyle(limit.mTextColor, limit.mTextSize, left ? Paint.Align.LEFT : Paint.Align.RIGHT);
            textPaint.setTypeface(limit.mTypeface);
            textPaint.setStyle(limit.mTextStyle);
            float textY = top ? y - limit.mLineWidth - dp(4) : y + limit.mLineWidth + dp(4) - textPaint.ascent();
            canvas.drawText(limit.mLabel, left ? content.left + dp(4) : content.right - dp(4), textY, textPaint);
        }
    }

    private void drawBars(Canvas canvas, RectF content, BarDataSet set, int setIndex) {
        float half = getBarWidth() / 2f;
        int segment = 0;
        for (int j = 0; j < set.getEntryCount(); j++) {
            BarEntry e = set.getEntryForIndex(j);
            float left = px(e.getX() - half);
            float right = px(e.getX() + half);
            if (mDrawBarShadow) {
                fill(Color.rgb(215, 215, 215));
                canvas.drawRect(left, content.top, right, content.bottom, paint);
            }
            float[] values = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
            boolean highlighted = highlight != null && highlight.getDataSetIndex() == setIndex && highlightedEntry == e;
            float base = 0f;
            for (int k = 0; k < values.length; k++) {
                float a = py(base);
                float b = py(base + values[k]);
                fill(set.getColor(segment++));
                canvas.drawRect(left, Math.min(a, b), right, Math.max(a, b), paint);
                if (highlighted && (mHighlightFullBar || values.length == 1 || k == highlightedStack)) {
                    fill(set.getHighLightColor());
                    paint.setAlpha(120);
                    canvas.drawRect(left, Math.min(a, b), right, Math.max(a, b), paint);
                }
                base += values[k];
            }
            if (set.isDrawValuesEnabled()) {
                float top = py(Math.max(e.getY(), 0f));
                drawValue(canvas, set, setIndex, j, e, (left + right) / 2f,
                        mDrawValueAboveBar ? top - dp(4) : top + dp(2) + set.getValueTextSize());
            }
        }
    }

    private void drawLine(Canvas canvas, RectF content, ILineDataSet set, int setIndex) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path path = new Path();
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == 0) {
                path.moveTo(px(e.getX()), py(e.getY()));
            } else {
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        stroke(set.getColor(0), set.getLineWidth(), null);
        canvas.drawPath(path, paint);
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX());
            float y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                fill(set.getCircleColor(j));
                canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    fill(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() / 2f, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                float lift = set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f;
                drawValue(canvas, set, setIndex, j, e, x, y - lift - dp(4));
            }
        }
        if (highlight != null && highlight.getDataSetIndex() == setIndex) {
            stroke(set.getHighLightColor(), set.getHighlightLineWidth(), null);
            float x = px(highlight.getX());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                float y = py(highlight.getY());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    private void drawValue(Canvas canvas, IBarLineScatterCandleBubbleDataSet<?> set, int setIndex, int index,
                           Entry e, float x, float y) {
        IValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(e.getY(), e, setIndex, viewPortHandler) : defaultFormat.format(e.getY());
        if (text == null || text.isEmpty()) {
            return;
        }
        textStyle(set.getValueTextColor(index), set.getValueTextSize(), Paint.Align.CENTER);
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (visibleMax - visibleMin < xMax - xMin) {
                    RectF content = viewPortHandler.getContentRect();
                    scrollOffset -= (event.getX() - lastX) * (visibleMax - visibleMin) / Math.max(1f, content.width());
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (highlightPerTap && Math.abs(event.getX() - downX) < dp(8)) {
                    highlightAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** Highlights the entry nearest the touch, or clears the highlight when it is tapped again. */
    private void highlightAt(float touchX, float touchY) {
        RectF content = viewPortHandler.getContentRect();
        float halfBar = getBarWidth() / 2f * content.width() / (visibleMax - visibleMin);
        float best = dp(40);
        Entry found = null;
        int foundSet = -1;
        List<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = dataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(px(e.getX()) - touchX);
                float distance = set instanceof BarDataSet
                        ? (dx <= halfBar ? 0f : dx) : (float) Math.hypot(dx, py(e.getY()) - touchY);
                if (distance < best) {
                    best = distance;
                    found = e;
                    foundSet = i;
                }
            }
        }
        if (found == null || found == highlightedEntry) {
            highlight = null;
            highlightedEntry = null;
        } else {
            highlight = new Highlight(found.getX(), found.getY(), foundSet);
            highlightedEntry = found;
            highlightedStack = stackAt(found, yMin + (content.bottom - touchY) / content.height() * (yMax - yMin));
            if (marker != null) {
                marker.refreshContent(found, highlight);
            }
        }
        invalidate();
    }

    /** Index of the stacked segment holding y, or the top one. */
    private static int stackAt(Entry e, float y) {
        float[] values = e instanceof BarEntry ? ((BarEntry) e).getYVals() : null;
        if (values == null) {
            return 0;
        }
        float top = 0f;
        for (int k = 0; k < values.length; k++) {
            top += values[k];
            if (y <= top) {
                return k;
            }
        }
        return values.length - 1;
    }
}
