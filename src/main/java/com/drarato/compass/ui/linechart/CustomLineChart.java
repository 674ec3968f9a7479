/*
 * Extends the MPAndroidChart LineChart to draw one or more dated lines from a response, with
 * average and range limit lines and "exceeded" value labels on single points. Callers set the
 * chart up with configureChart, configureXAxis and configureYAxis, then call setChartData.
 * setChartData validates the lines, collects and sorts every distinct date into xLabels, and adds
 * one visible and one transparent data set per line. Each data set's x values are indexes into
 * xLabels. The x-axis formatter reads the same xLabels list, so label positions and entry x values
 * stay in step. The visible x range is capped by a point count taken from the screen width and
 * device type.
 */
package com.drarato.compass.ui.linechart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.network.response.linegraph.Line;
import com.drarato.compass.network.response.linegraph.LineValues;
import com.drarato.compass.ui.patientdetails.requests.GraphType;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CommonUtils;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.UiUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CustomLineChart extends LineChart {

    protected Paint mFillPaint;
    /**
     * Teal with alpha 40 of 255, used for the limit-line fill paint and the grid background paint.
     */
    private static final int translucentTeal = Color.argb(40, 0, 151, 169);
    /**
     * Distinct date strings from all lines, sorted newest first; an entry's x value is its index
     * in this list. The list is only ever added to, so dates from an earlier setChartData call
     * stay in it.
     */
    private List<String> xLabels = new ArrayList<>();
    private int graphType;
    /**
     * Number of dates added to xLabels, kept equal to its size and used as the x-axis label count.
     */
    private int xLabelCount=0;
    private final Context context;

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    @NonNull
    private List<Boolean> validateLines(@NonNull List<Line> lines, String chartName) {
        List<Boolean> validationList = new ArrayList<>();
        boolean areAnyValidLines = false;
        for (Line entry : lines) {
            if (AndroidUtils.isNullOrEmpty(entry.getLineValues()) || isAllValuesNull(entry.getLineValues())) {
                validationList.add(false);
            } else {
                validationList.add(true);
                areAnyValidLines = true;
            }
        }
        // set no data available text and its color, if none of the lines has data to show in the graph
        if (!areAnyValidLines) {
            setNoDataText(context.getString(R.string.no_data_available_charts, chartName));
            setNoDataTextColor(context.getColor(R.color.no_records_text));
        }
        return validationList;
    }
    /**
     * Returns how many x positions fit on screen, used as the maximum visible x range. Phones and
     * landscape tablets fit floor((width − slot) / slot) slots of 60 dp or 120 dp; for a 1080 px
     * phone at density 3, a 180 px slot gives floor(900 / 180) = 5. Portrait tablets divide half
     * the width by 100 dp slots, so 1600 px at density 2 gives floor(800 / 200) = 4. The context
     * must be an Activity or the cast throws.
     */
    private int getBarCount() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Convert bar width in dp to pixels
        float barWidthPx = Utils.convertDpToPixel(60);
        double barCount;

        if (UiUtils.isTablet(getContext())) {
            if (!UiUtils.isLandscape(getContext())) {
                barCount = Math.floor((displayMetrics.widthPixels/2) / Utils.convertDpToPixel(100));

            } else {
                barWidthPx = Utils.convertDpToPixel(120);
                barCount = Math.floor((displayMetrics.widthPixels - barWidthPx) / barWidthPx);
            }
        } else {
            barCount = Math.floor((displayMetrics.widthPixels - barWidthPx) / barWidthPx);
        }

        return (int) barCount;
    }

    /**
     * Adds each date not yet present, taken from every line, then sorts the list and installs the
     * formatter and label count. Lines that share a date share one index, so their points on that
     * day line up vertically.
     */
    private void collectXLabels(@NonNull List<Line> lines) {
        for (Line line : lines) {
            if (line.getLineValues() != null) {
                for (LineValues lineValue : line.getLineValues()) {
                    if (!xLabels.contains(lineValue.getValueDate())) {
                        xLabels.add(lineValue.getValueDate());
                        xLabelCount=xLabelCount+1;
                    }
                }
            }
        }
        sortXLabels();
        // The formatter keeps a reference to xLabels itself, not a copy, so it sees later
        // additions and re-sorts.
        setValueFormatter(xLabels);
        getXAxis().setLabelCount(xLabelCount);
    }

    /**
     * Returns true for an empty list too, since the loop then finds no non-null value.
     */
    private boolean isAllValuesNull(@NonNull List<LineValues> LineValues) {
        for (LineValues entry : LineValues)
            if (entry.getValue() != null)
                return false;
        return true;
    }

    /**
     * Splits a line's points into real entries and null-valued placeholders at y = 0, makes a data
     * set from each and appends both, so line i sits at index 2i and its placeholder at 2i + 1.
     * The chart data is rebuilt from the whole growing list on every call, so after the last line
     * the chart holds all of them. An index of 4 or more keeps the library's default colors.
     */
    private void addLineDataSets(@NonNull Line line, @NonNull ArrayList<ILineDataSet> dataSets, int index) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> valuesWithNullEntries = new ArrayList<>();

        // A line without a value list adds two empty sets, as a line with an empty list does.
        for (LineValues lineValue : line.getLineValues() != null ? line.getLineValues() : Collections.<LineValues>emptyList()) {
            // collectXLabels has already put every date into xLabels before any data set is built,
            // so this lookup finds the date.
            int labelIndex = xLabels.indexOf(lineValue.getValueDate());
            if (lineValue.getValue() != null) {
                // The third argument stores the exceeded flag as the entry's data;
                // ExceededValueFormatter reads it back.
                values.add(new Entry(labelIndex, lineValue.getValue().floatValue(), lineValue.getUpperDisplayBoundExceeded()));
            } else {
                valuesWithNullEntries.add(new Entry(labelIndex, 0));
            }
        }
        // Transparent set with no circles and no values, holding the null-valued dates at y = 0
        // without drawing them visibly.
        LineDataSet dummySet = new LineDataSet(valuesWithNullEntries, "");
        dummySet.setColor(context.getColor(R.color.transparent));
        dummySet.setDrawCircles(false);
        dummySet.setDrawValues(false);
        LineDataSet lineSet = new LineDataSet(values, line.getLineName());
        lineSet.setLineWidth(2f);
        lineSet.setCircleRadius(4f);
        lineSet.setDrawCircleHole(false);
        lineSet.setValueTextSize(9f);
        lineSet.setValueFormatter(new ExceededValueFormatter());
        lineSet.setHighLightColor(context.getColor(R.color.light_sapphire_blue));
        lineSet.setDrawHorizontalHighlightIndicator(false);
        lineSet.setHighlightLineWidth(2);

        if (index == 0) {
            setDataSetColor(lineSet, R.color.mid_blue_primary);
        } else if (index == 1) {
            setDataSetColor(lineSet, R.color.bright_sky_blue_secondary);
        } else if (index == 2) {
            setDataSetColor(lineSet, R.color.orange);
        } else if (index == 3) {
            setDataSetColor(lineSet, R.color.gold);
        }

        dataSets.add(lineSet);
        dataSets.add(dummySet);
        LineData data = new LineData(dataSets);
        setData(data);
        invalidate();
    }

    private void setDataSetColor(LineDataSet lineSet, int colorResId) {
        lineSet.setColor(context.getColor(colorResId));
        lineSet.setCircleColor(context.getColor(colorResId));
        lineSet.setValueTextColor(context.getColor(colorResId));
    }

    private void sortXLabels() {
        // Orders dates newest first, because date2 is compared against date1, so x index 0 at the
        // left shows the latest date. A pair that fails to parse is logged to Crashlytics and
        // compared as 1.
        Collections.sort(xLabels, new Comparator<String>() {
            DateFormat getDateFormat = new SimpleDateFormat(DateUtils.DatePattern.MONTH_DATE_YEAR.toString());

            @Override
            public int compare(String o1, String o2) {
                try {
                    Date date1 = getDateFormat.parse(o1);
                    Date date2 = getDateFormat.parse(o2);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    CrashlyticsLogger.recordException(new Exception(String.format("Invalid date format to sort the xAxis labels: %s and %s", o1, o2)));
                }
                return 1;
            }
        });
    }

    /**
     * This method is used to set x axis values
     *
     * @param xAxisValues List of all valid xAxis details
     */
    private void setValueFormatter(@NonNull List<String> xAxisValues) {
        // Returns a blank label for positions at or past the end of the list and for -1. Otherwise
        // the cast drops the fraction, so 2.0 and 2.7 both show xAxisValues.get(2).
        getXAxis().setValueFormatter((value, axis) -> {
            if (value >= xAxisValues.size() || value == -1)
                return "";
            return xAxisValues.get(Math.min((int) value, xAxisValues.size() - 1));
        });
    }

    /**
     * Configures the chart once, on reaching the first valid line, and returns the validation
     * flags in every case. All lines, valid or not, get data sets, so indexes and colors follow
     * the input order. When no line is valid, no data is set and the no-data text from
     * validateLines is shown.
     */
    public List<Boolean> setChartData(@NonNull List<Line> lines, int graphType, String chartName) {
        List<Boolean> validLines = validateLines(lines, chartName);
        for (Boolean entry : validLines) {
            // If there are any valid lines, then set chart data
            if (!entry) {
                continue;
            }
            this.graphType = graphType;
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            collectXLabels(lines);

            for (int index = 0; index < lines.size(); index++) {
                addLineDataSets(lines.get(index), dataSets, index);
            }

            canScrollHorizontally(1);
            int barCount = getBarCount();
            setVisibleXRangeMaximum(barCount);

            // Hgb charts draw limit lines from the first line's average, min and max.
            if (graphType == GraphType.HgbGraph.getValue()) {
                addLimitLines(lines.get(0));
            }

            // Only weight charts turn on tap highlighting and a marker view; the marker receives
            // dataSets, including the transparent placeholder sets.
            if (GraphType.WeightEdwGraph.getValue() == graphType) {
                setHighlightPerTapEnabled(true);
                setTouchEnabled(true);
                setDrawMarkers(true);

                LineChartMarkerView markerView = new LineChartMarkerView(context, R.layout.chart_tooltip, dataSets);
                setMarker(markerView);
            }

            return validLines;
        }
        return validLines;
    }

    /**
     * This method is used to draw the average, min and max limit lines of a graph
     *
     * @param line Line entry from api response
     */
    public void addLimitLines(@NonNull Line line) {
        // Adds a labelled blue average line and transparent min and max lines with empty labels to
        // the left axis. Nothing here removes lines that are already on the axis.
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(translucentTeal);
        mFillPaint.setColor(translucentTeal);
        // One decimal place with grouping, so an average of 1234.56 is labelled "1,234.6".
        DecimalFormat formatter = new DecimalFormat("###,###,##0.0");
        LimitLine average = new LimitLine(line.getAverage().floatValue(), formatter.format(line.getAverage()));
        LimitLine min = new LimitLine(line.getMin(), "");
        LimitLine max = new LimitLine(line.getMax(), "");
        average.setLineWidth(1f);
        average.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        average.setTextSize(14f);
        average.setLineColor(context.getColor(R.color.bright_sky_blue_secondary));
        average.setTextColor(context.getColor(R.color.bright_sky_blue_secondary));
        average.setTextStyle(Paint.Style.FILL);
        average.setTypeface(Typeface.DEFAULT_BOLD);

        min.setLineColor(context.getColor(R.color.transparent));
        max.setLineColor(context.getColor(R.color.transparent));

        YAxis leftYAxis = getAxisLeft();
        leftYAxis.addLimitLine(average);
        leftYAxis.addLimitLine(min);
        leftYAxis.addLimitLine(max);
    }

    /**
     * Turns off the chart's own legend; the legends are the text views bound in GroupChartItem.
     * Tap and drag highlighting start off, and setChartData turns tap highlighting on for weight
     * charts.
     */
    public void configureChart() {
        this.setBackgroundColor(Color.WHITE);
        this.setExtraBottomOffset(6f);
        this.setExtraRightOffset(30f);
        this.setExtraLeftOffset(10f);
        this.setTouchEnabled(true);
        this.setNestedScrollingEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
        this.setHighlightPerTapEnabled(false);
        this.setHighlightPerDragEnabled(false);
        this.setDoubleTapToZoomEnabled(false);
        this.setPinchZoom(true);
        this.setDrawGridBackground(false);
        this.setScaleEnabled(true);
        this.setSelected(false);
        this.getDescription().setText("");
        this.getLegend().setEnabled(false);
    }

    public void configureXAxis(int noOfDates) {
        XAxis xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.enableGridDashedLine(3f, 5f, 1f);
        xAxis.setTextColor(context.getColor(R.color.steel));
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(context.getColor(R.color.divider_grey));
        xAxis.setCenterAxisLabels(false);
        xAxis.setGridColor(context.getColor(R.color.bright_sky_blue_secondary));
        xAxis.setTypeface(Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL));
        // Granularity 1 keeps labels on whole x values, which are the indexes into xLabels.
        xAxis.setGranularity(1);
        xAxis.setGridLineWidth(0.5f);
        xAxis.setDrawLabels(true);
        xAxis.setSpaceMax(0.2f);
    }

    public void configureYAxis(float yAxisMax, float yAxisMin) {
        YAxis leftYAxis = this.getAxisLeft();
        leftYAxis.setDrawLabels(true);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setTextColor(context.getColor(R.color.steel));
        leftYAxis.setZeroLineWidth(1);
        leftYAxis.setGridColor(context.getColor(R.color.pale_grey));
        leftYAxis.setGridLineWidth(0.5f);
        leftYAxis.setAxisMinimum(yAxisMin);
        leftYAxis.setLabelCount(7);
        //add 0.5% of the range to max graph value.
        leftYAxis.setAxisMaximum(yAxisMax + ((yAxisMax - yAxisMin) * 0.005f));
        leftYAxis.setValueFormatter(new AxisMaxValueFormatter(yAxisMax));
        leftYAxis.setGranularityEnabled(true);
        leftYAxis.setTypeface(Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL));
        getAxisRight().setEnabled(false);
    }

    /**
     * Labels the y axis in whole numbers with grouping, for example 1500.4 as "1,500", and returns
     * an empty label for values above maxValue.
     */
    private static class AxisMaxValueFormatter implements IAxisValueFormatter {

        private float maxValue;
        private Format format = new DecimalFormat("###,###,##0");

        AxisMaxValueFormatter(float maxValue) {
            this.maxValue = maxValue;
        }


        @Override
        @Nullable
        public String getFormattedValue(float value, AxisBase axis) {
            if (value > maxValue) {
                return "";
            } else {
                return format.format(value);
            }
        }
    }

    /**
     * Custom formatter class to append greater than symbol if the value is above the upper bound
     */
    private static class ExceededValueFormatter implements IValueFormatter {

        private final String prefix = ">";

        /**
         * Shows "> " followed by the formatted value only for points whose entry data is TRUE.
         * False points get an empty label, and so do entries whose data is null or not a Boolean,
         * through the catch.
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            try {
                Boolean isExceededMax = (Boolean) entry.getData();
                return isExceededMax ? prefix + " " + CommonUtils.formatDecimal(value) : "";
            } catch (Exception exception) {
                return "";
            }
        }

    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
    }
}
