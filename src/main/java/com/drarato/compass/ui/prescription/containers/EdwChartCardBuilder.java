/*
 * Wraps an EDWChart in a CardView and configures it from an EDW chart response. The constructor
 * inflates the card once and applies the chart's base style. buildCard can therefore be called
 * repeatedly on one builder: it reconfigures the same card and detaches it from any previous
 * parent. On tablets in landscape the chart is held to at least 360dp and, after the card's first
 * layout pass, stretched to the card's measured width.
 */
package com.drarato.compass.ui.prescription.containers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.drarato.compass.R;
import com.drarato.compass.network.response.edwchart.EDWChartResponse;
import com.drarato.compass.ui.edwchart.EDWChart;
import com.drarato.compass.ui.patientdetails.requests.GraphMode;
import com.drarato.compass.util.UiUtils;

public class EdwChartCardBuilder {
    private final Context context;
    private CardView cardView;
    private EDWChart chart;
    private TextView barTextView;
    /**
     * Minimum chart width in dp, converted to pixels with UiUtils.dpToPx at each use.
     */
    private final float minWidthDp = 360;

    public EdwChartCardBuilder(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        cardView = (CardView) View.inflate(context, R.layout.layout_edw_chart, null);
        chart = cardView.findViewById(R.id.edw_chart);
        barTextView = cardView.findViewById(R.id.bar_tv);
        chart.applyBaseStyle();
    }

    // Widens the chart to the given width, but never below the minimum width.
    private void ensureChartWidth(int width) {
        ViewGroup.LayoutParams lp = chart.getLayoutParams();

        if (lp.width < UiUtils.dpToPx(context, minWidthDp)) {
            lp.width = (int) UiUtils.dpToPx(context, minWidthDp);
        }

        // The larger of the requested width and the clamped width wins. For example, if 360dp
        // converts to 720px, a request for 600px keeps 720px while a request for 900px widens the
        // chart to 900px.
        lp.width = (width > lp.width) ? width : lp.width;
        chart.setLayoutParams(lp);
    }

    public CardView buildCard(@NonNull EDWChartResponse.ReturnObject returnObject, int mode, String unit) {

        if (UiUtils.isTablet(context) && UiUtils.isLandscape(context)) {
            ViewGroup.LayoutParams lp = chart.getLayoutParams();

            if (lp.width < UiUtils.dpToPx(context, minWidthDp)) {
                lp.width = (int) UiUtils.dpToPx(context, minWidthDp);
                ensureChartWidth(lp.width);
            }

            cardView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself before resizing, so the layout pass that
                            // the width change triggers does not call it again.
                            cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ensureChartWidth(cardView.getMeasuredWidth());
                        }
                    }
            );
        }

        chart.configureXAxis(returnObject.getChartData().size());
        chart.configureYAxis(returnObject.getUpperRange(), returnObject.getLowerRange());
        chart.setChartData(returnObject.getChartData(), mode, unit);



        // A view that already has a parent cannot be added elsewhere, so detaching here lets a
        // repeated buildCard call hand back the same card for re-adding.
        if (cardView.getParent() != null) {
            ((ViewGroup) cardView.getParent()).removeView(cardView);
        }
        int margin;

        // A non-empty chart name selects the chart_margin_show_name dimension; the chosen margin
        // is applied to left, top and right but not bottom.
        if(!returnObject.getChartName().isEmpty()){
            margin = (int) context.getResources().getDimension(R.dimen.chart_margin_show_name);
        }else {
            margin = (int) context.getResources().getDimension(R.dimen.chart_margin);
        }
        // Only the weight EDW graph mode relabels the bar text; other modes keep the text from the
        // layout or an earlier call.
        if (GraphMode.WeightEdwGraph.getCode()==mode) {
           barTextView.setText(context.getResources().getString(R.string.weight_change));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, 0);

        cardView.setLayoutParams(lp);

        // Runs last, after data, axes and layout params are set, so the chart redraws with the new
        // data.
        chart.notifyDataSetChanged();


        return cardView;
    }

}
