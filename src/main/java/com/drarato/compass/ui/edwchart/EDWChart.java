/*
 * Draws per-treatment weight data as a combined chart. Each treatment becomes a stacked bar: a
 * transparent lower segment lifts a visible segment that spans pre to post weight, coloured by
 * whether EDW is in range. A line of the latest known EDW, carried forward, is drawn over the
 * bars. setChartData drives the flow: it clears any earlier limit line, builds weight points and
 * line entries with x starting at 1, builds line data (which may set the limitLine field) before
 * bar data, then installs an x-axis date formatter. In weight/EDW graph mode it also enables tap
 * highlighting of bars and a marker tooltip.
 */
package com.drarato.compass.ui.edwchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.network.response.edwchart.ChartData;
import com.drarato.compass.ui.patientdetails.requests.GraphMode;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.model.BarGraphDataEDW;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EDWChart extends CombinedChart {

    /**
     * Size for EDW line value text; createLineData turns value drawing off, so it only shows if
     * that is switched back on.
     */
    private static final float LINE_CHART_VALUE_TEXT_SIZE = 13f;

    /**
     * Context from the constructor, used for colours, strings and the marker view.
     */
    private final Context context;

    public EDWChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Stored by setChartData and read by getBarCount to choose the bar-width dimension.
     */
    private int graphType;

    /**
     * Set by createLineData when every line value is equal, added to the left axis after setData,
     * and removed at the start of the next setChartData call.
     */
    private LimitLine limitLine;

    /**
     * Holds the last y scanned by createLineData.
     */
    private float currentY;

    @NonNull
    private BarData createBarData(List<WeightPoint> weightPoints, @NonNull List<ChartData> chartList) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        int transparentColor = 0;

        List<Integer> colors = new ArrayList<>();
        List<Integer> valueTextColors = new ArrayList<>();

        for (int i = 0; i < weightPoints.size(); i++) {
            float updatedBaseWeight;
            float updatedWeightDelta;
            WeightPoint point = weightPoints.get(i);
            ChartData currentData = chartList.get(i);
            // Copies ChartData into a BarGraphDataEDW by round-tripping through JSON, so fields
            // with matching JSON names carry over; the copy rides on the entry as its data.
            Gson mapper = new Gson();
            String jsonData = mapper.toJson(currentData);
            BarGraphDataEDW barGraphData = mapper.fromJson(jsonData, BarGraphDataEDW.class);
            // A zero delta would draw nothing, so it becomes a thin sliver: base 70.0 with delta 0
            // gives stack [69.95, 0.1], spanning 69.95 to 70.05.
            if (point.weightDelta == 0.0f) {
                float decrement = point.baseWeight -0.05f;
                float increment = point.weightDelta + 0.1f;
                updatedBaseWeight = decrement;
                updatedWeightDelta = increment;
            } else {
                updatedBaseWeight = point.baseWeight;
                updatedWeightDelta = point.weightDelta;
            }

            // The stack top is base + delta, which is the higher of the pre and post weights.
            BarEntry barEntry = new BarEntry(point.index, new float[]{updatedBaseWeight, updatedWeightDelta}, barGraphData);
            barEntries.add(barEntry);
            colors.add(transparentColor);
            if (currentData.getEdwInRange()) {
                colors.add(getContext().getColor(R.color.mid_blue_primary));
            } else {
                colors.add(Color.RED);
            }
            valueTextColors.add(Color.BLACK);
        }
        BarDataSet dataSet = new BarDataSet(barEntries, "Values");
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);
        dataSet.setValueTextColors(valueTextColors);
        dataSet.setValueTextSize(0f);
        BarData data = new BarData(dataSet);
        // Half an x unit wide; setChartData widens it to 0.6 in weight/EDW mode.
        data.setBarWidth(0.5f);
        return data;

    }

    /**
     * Scans the line values for their min and max. With no entries, min stays Float.MAX_VALUE and
     * max stays 0, so neither branch adds anything and the data set is empty.
     */
    private LineData createLineData(List<WeightPoint> weightPoints, List<Entry> lineEntries) {
        Float minValue = Float.MAX_VALUE;
        float maxValue = 0.0f;

        for (Entry e : lineEntries) {
            float f = e.getY();
            currentY = f;
            if (f < minValue) minValue = currentY;
            if (currentY > maxValue) maxValue = currentY;
        }

        // Equal min and max, as with a single entry or every EDW the same, gives a flat limit line
        // at that value, and no start point is prepended.
        if (minValue.equals(maxValue)) {
            limitLine = new LimitLine(minValue, "");
            limitLine.setLineColor(getContext().getColor(R.color.bright_sky_blue_secondary));
        } else {
            // The first positive EDW is inserted at the first bar's x before entry 0, so the
            // line starts at the left edge. For example, an EDW first known at (3, 68) puts (1,
            // 68) before it. The x order stays ascending.
            for (Entry entry : lineEntries) {
                if (entry.getY() > 0) {
                    if (entry.getX() > weightPoints.get(0).index) {
                        // Adding to the list inside the for-each is tolerated only because the
                        // break follows at once, before the iterator advances.
                        lineEntries.add(0, new Entry(weightPoints.get(0).index, entry.getY()));
                    }
                    break;
                }
            }
        }

        LineDataSet edwDataSet = new LineDataSet(lineEntries, null);

        edwDataSet.setDrawCircles(false);
        edwDataSet.setDrawValues(false);
        edwDataSet.setValueTextSize(LINE_CHART_VALUE_TEXT_SIZE);
        edwDataSet.setValueFormatter(new DecimalValueFormatter());

        return new LineData(edwDataSet);
    }

    /**
     * One bar's inputs: its x position, the lower weight, the gap between pre and post weight, and
     * the treatment date as received before any reformatting.
     */
    private class WeightPoint {
        private final String treatmentDate;
        private final float baseWeight;
        private final float index ;
        private final float weightDelta ;

        private WeightPoint(float index, float baseWeight, float weightDelta, String treatmentDate) {
            this.treatmentDate = treatmentDate;
            this.baseWeight = baseWeight;
            this.index = index;
            this.weightDelta = weightDelta;
        }
    }

    /**
     * Counts the bars that fit across the screen. For example, width 1080 px and bar width 90
     * gives floor((1080 - 90) / 90) = 11; a portrait tablet uses half the width: floor(540 / 90) =
     * 6. The context must be an Activity, or the cast fails.
     */
    private int getBarCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity) getContext();
        float barWidth;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (GraphMode.WeightEdwGraph.getCode() == graphType) {
            barWidth = getContext().getResources().getDimensionPixelSize(R.dimen.hhd_edw_bar_width);
        } else {
            barWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ihd_edw_bar_width);
        }
        if (UiUtils.isTablet(getContext()) && !UiUtils.isLandscape(getContext())) {
            return (int) Math.floor(metrics.widthPixels / 2 / barWidth);
        }
        return (int) Math.floor((metrics.widthPixels - barWidth) / barWidth);
    }

    private void setValueFormatter(@NonNull List<ChartData> chartList) {
        // Maps x to a date in chartList. Bar x = 1 reads index 0, and fractions truncate, so 2.7
        // reads index 1. An x of 0 or one past the list size gets no label.
        this.getXAxis().setValueFormatter((value, axis) -> {
            if (value == 0 || value > chartList.size()) {
                return "";
            }
            int index =  (int) (value - 1);
            int maxDataIndex = chartList.size() - 1;
            //clamp to the last index to avoid going out of bounds
            index = Math.min(index, maxDataIndex);
            return chartList.get(index).getTreatmentDate();
        });
    }

    private class DecimalValueFormatter implements IValueFormatter {
        private final DecimalFormat formatter;

        private DecimalValueFormatter() {
            // "0.0#" keeps at least one decimal and at most two: 68 becomes "68.0" and 68.25 stays
            // "68.25".
            formatter = new DecimalFormat("0.0#");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
            return formatter.format(value);
        }
    }

    /**
     * Rebuilds the whole chart from chartList. Dates are rewritten in place on the caller's
     * objects outside weight/EDW mode, and the axis formatter later reads those rewritten dates.
     */
    public void setChartData(@NonNull List<ChartData> chartList, int graphType, String categoryId) {
        List<WeightPoint> weightPoints = new ArrayList<>();
        List<Entry> lineEntries = new ArrayList<>();
        this.graphType = graphType;
        if (limitLine != null) {
            this.getAxisLeft().removeLimitLine(limitLine);
            limitLine = null;
        }
        if (!chartList.isEmpty()) {
            int lastIndex = 0;
            float latestEdw = 0;

            for (ChartData chartData : chartList) {
                // x starts at 1, matching the formatter's value - 1 lookup.
                float barEntryIndex = ++lastIndex;
                String treatmentDate = chartData.getTreatmentDate();
                if (GraphMode.WeightEdwGraph.getCode() != graphType) {
                    chartData.setTreatmentDate(DateUtils.reformatDate(treatmentDate, DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR));
                }
                Float postWeight = chartData.getPostWeight();
                Float preWeight = chartData.getPreWeight();
                // Pre 72.4 and post 70.1 give base 70.1 and delta 2.3. If either weight is
                // missing, both are 0 and the zero-delta case later draws a sliver around 0.
                float baseWeight = ((postWeight != null) && (preWeight != null)) ? Math.min(postWeight, preWeight) : 0;
                float weightDelta = ((postWeight != null) && (preWeight != null)) ? Math.abs(preWeight - postWeight) : 0;

                weightPoints.add(new WeightPoint(barEntryIndex, baseWeight, weightDelta, treatmentDate));
                Float edw = chartData.getEdw();
                // EDW carries forward. EDWs [null, 68, null, 67] give line points (2, 68), (3, 68)
                // and (4, 67); x = 1 is skipped because latestEdw is still 0, and createLineData
                // then prepends (1, 68). An EDW of 0 resets the carry and suppresses points until
                // a non-zero value arrives.
                if (edw != null) {
                    latestEdw = edw;
                }
                if (latestEdw != 0) {
                    lineEntries.add(new Entry(barEntryIndex, latestEdw));
                }
            }

            setValueFormatter(chartList);

            CombinedData combinedData = new CombinedData();
            // Line data is built before the limit-line check below, because createLineData is what
            // sets limitLine.
            LineData lineData = createLineData(weightPoints, lineEntries);
            combinedData.setData(lineData);

            BarData barData = createBarData(weightPoints, chartList);
            combinedData.setData(barData);

            setData(combinedData);

            // limitLine is a field; one from an earlier call was removed and cleared above.
            if (limitLine != null) {
                this.getAxisLeft().addLimitLine(limitLine);
            }

            if (GraphMode.WeightEdwGraph.getCode() == graphType) {
                setTouchEnabled(true);
                setDrawMarkers(true);
                setHighlightPerTapEnabled(true);
                // Widens the same BarData object that the chart already holds.
                barData.setBarWidth(0.6f);
                XAxis xAxis = getXAxis();
                xAxis.setLabelCount(getBarCount());
                xAxis.setLabelRotationAngle(-45f);

                // Only bars take highlights, so a tap selects a bar and never the EDW line.
                for (IBarLineScatterCandleBubbleDataSet dataSet : combinedData.getDataSets()) {
                    if (dataSet instanceof BarDataSet) {
                        ((BarDataSet) dataSet).setHighLightColor(context.getColor(R.color.light_sapphire_blue));
                        ((BarDataSet) dataSet).setHighlightEnabled(true);
                    } else if (dataSet instanceof LineDataSet) {
                        ((LineDataSet) dataSet).setHighlightEnabled(false);
                    }
                }

                MarkerView markerView = new EdwMarkerView(context, R.layout.chart_tooltip, chartList, combinedData);
                markerView.setChartView(this);
                this.setMarker(markerView);
            }

        } else {
            // With an empty list, only the no-data text is set, and the method returns before
            // invalidate and the visible-range limit.
            this.setNoDataText(context.getString(R.string.no_data_available_charts, categoryId));
            this.setNoDataTextColor(context.getColor(R.color.no_records_text));
            return;
        }
        invalidate();
        canScrollHorizontally(-1);
        // Caps the visible x range at the bars that fit, so longer series scroll horizontally.
        setVisibleXRangeMaximum(getBarCount());
    }

    /**
     * Turns tap highlighting off, so calling this after setChartData undoes the weight/EDW mode's
     * tap selection.
     */
    public void applyBaseStyle() {
        this.setBackgroundColor(Color.WHITE);
        this.setExtraBottomOffset(6.0f);
        this.setExtraRightOffset(20);
        this.setHighlightFullBarEnabled(false);
        this.setDrawBarShadow(false);
        this.setDrawValueAboveBar(false);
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
        getDescription().setText("");
    }

    /**
     * Axis maximum is dataCount + 0.8, matching the 0.8 space before the first bar: with 10 items,
     * bars sit at x 1 to 10 and the axis ends at 10.8.
     */
    public void configureXAxis(int dataCount) {
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.8f);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.enableGridDashedLine(3f, 5f, 1f);
        xAxis.setTextColor(context.getColor(R.color.steel));
        xAxis.setTypeface(Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL));
        xAxis.setCenterAxisLabels(false);
        xAxis.setGranularity(1f);
        xAxis.setDrawLabels(true);
        xAxis.setAxisMaximum((float)dataCount + 0.8f);
    }

    /**
     * Fixes the left axis to the caller's range, hides the right axis, and turns the legend off.
     */
    public void configureYAxis(float maxYValue, float minYValue) {
        YAxis leftAxis = this.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(this.getContext().getColor(R.color.divider_grey));
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setZeroLineWidth(1f);
        leftAxis.setAxisMinimum(minYValue);
        leftAxis.setTextColor(context.getColor(R.color.steel));
        leftAxis.setTypeface(Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL));
        leftAxis.setAxisMaximum(maxYValue);

        YAxis rightAxis = this.getAxisRight();
        rightAxis.setEnabled(false);

        this.getLegend().setEnabled(false);
    }
}
