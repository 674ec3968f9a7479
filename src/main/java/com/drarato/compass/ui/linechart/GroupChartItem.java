/*
 * Builds one chart row: it inflates a layout holding a CustomLineChart and four legend text views,
 * sets the axes from a response, loads the lines and shows a legend for each valid line.
 * createItemView returns the same inflated layout each time it is called, detaching it from any
 * earlier parent first. On landscape tablets the chart gets a minimum width, then is widened to
 * the item's measured width once layout has run.
 */
package com.drarato.compass.ui.linechart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarato.compass.R;
import com.drarato.compass.network.response.linegraph.Line;
import com.drarato.compass.network.response.linegraph.ReturnObject;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents group chart item view and its legend view's
 */
public class GroupChartItem {

    private ConstraintLayout itemLayout;
    private TextView firstLegend;
    private TextView secondLegend;
    private TextView thirdLegend;
    private TextView fourthLegend;
    private CustomLineChart lineChart;
    private final Context context;

    private final float designWidthDp = 360f;

    public GroupChartItem(Context context) {
        this.context = context;
        bindViews();
    }

    /**
     * Runs from the constructor, so the chart and legends exist before createItemView;
     * configureChart runs once here.
     */
    private void bindViews() {
        itemLayout = (ConstraintLayout) View.inflate(context, R.layout.group_chart_item, null);
        lineChart = itemLayout.findViewById(R.id.line_chart);
        firstLegend = itemLayout.findViewById(R.id.first_legend_tv);
        secondLegend = itemLayout.findViewById(R.id.second_legend_tv);
        thirdLegend = itemLayout.findViewById(R.id.third_legend_tv);
        fourthLegend = itemLayout.findViewById(R.id.fourth_legend_tv);
        lineChart.configureChart();
    }

    /**
     * This method is used to bind the description for a line(chart legend view)
     *
     * @param charName    Chart response holding the lines
     * @param isValid     A flag to set visibility of legend view
     * @param descView    The instance of the legend view
     * @param lineNumber  Order number of line to be placed
     */
    private void bindLegend(@NonNull ReturnObject charName, boolean isValid, TextView descView, int lineNumber) {
        // isValid comes from the chart's validation list, so a line with no non-null values hides
        // its legend; the text is set either way.
        descView.setVisibility(isValid ? View.VISIBLE : View.GONE);
        descView.setText(charName.getLines().get(lineNumber).getLineName());
    }

    /**
     * Raises the chart width to at least 360 dp, then to currentChartWidth if that is larger. At
     * density 2 the floor is 720 px, so a measured width of 1500 gives 1500 and 600 gives 720.
     * MATCH_PARENT and WRAP_CONTENT are negative, so they count as below the floor.
     */
    private void setMinimumChartWidth(int currentChartWidth) {
        ViewGroup.LayoutParams chartLayoutParams = lineChart.getLayoutParams();
        if (chartLayoutParams.width < UiUtils.dpToPx(context, 360)) {
            chartLayoutParams.width = (int) UiUtils.dpToPx(context, 360);
        }
        int chartWidthInDpInt = chartLayoutParams.width;
        chartLayoutParams.width = currentChartWidth <= chartWidthInDpInt ? chartWidthInDpInt : currentChartWidth;
        lineChart.setLayoutParams(chartLayoutParams);
    }

    public ConstraintLayout createItemView(@NonNull ReturnObject charName, int graphType,String labelText) {
        if (UiUtils.isTablet(context) && UiUtils.isLandscape(context)) {
            ViewGroup.LayoutParams chartLayoutParams = lineChart.getLayoutParams();
            if (chartLayoutParams.width < UiUtils.dpToPx(context, 360)) {
                int minChartWidth = (int) UiUtils.dpToPx(context, 360);
                chartLayoutParams.width = minChartWidth;
                setMinimumChartWidth(minChartWidth);
            }
            // Runs once after the next layout pass and removes itself first; the item's measured
            // width is only known after layout.
            itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setMinimumChartWidth(itemLayout.getMeasuredWidth());
                }
            });
        }

        // Stays empty when the response has no lines, so no legend is bound below.
        List<Boolean> lineValidation = new ArrayList<>();
        if (!AndroidUtils.isNullOrEmpty(charName.getLines())) {
            // A first line without a value list counts no dates.
            lineChart.configureXAxis(AndroidUtils.isNullOrEmpty(charName.getLines().get(0).getLineValues()) ? 0 : charName.getLines().get(0).getLineValues().size());
            // The response's upper and lower ranges set the y-axis bounds before the data is
            // added.
            lineChart.configureYAxis(charName.getUpperRange(), charName.getLowerRange());
            lineValidation = lineChart.setChartData(charName.getLines(), graphType,labelText);
        }

        // If already this chart item has parent view, remove it before attaching it to holder
        if (itemLayout.getParent() != null) {
            ((ViewGroup) itemLayout.getParent()).removeView(itemLayout);
        }

        // The top margin is chart_margin when there is no chart name and chart_margin_show_name
        // when there is one.
        float marginValue = TextUtils.isEmpty(charName.getChartName()) ? context.getResources().getDimension(R.dimen.chart_margin) : context.getResources().getDimension(R.dimen.chart_margin_show_name);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) marginValue, 0, 0);

        itemLayout.setLayoutParams(layoutParams);

        // Each legend is bound only if the validation list reaches its index; legends that are not
        // bound keep their state from the layout.
        if (lineValidation.size() >= 1) {
            bindLegend(charName, lineValidation.get(0), firstLegend, 0);
        }

        if (charName.getLines().size() >= 2 && lineValidation.size() >= 2) {
            bindLegend(charName, lineValidation.get(1), secondLegend, 1);
        }

        if (charName.getLines().size() >= 3 && lineValidation.size() >= 3) {
            bindLegend(charName, lineValidation.get(2), thirdLegend, 2);
        }

        // The fourth legend is bound only when there are at least four lines.
        if (charName.getLines().size() >= 4 && lineValidation.size() >= 4) {
            bindLegend(charName, lineValidation.get(3), fourthLegend, 3);
        }


        return itemLayout;
    }

    public CustomLineChart getLineChart() {
        return lineChart;
    }
}
