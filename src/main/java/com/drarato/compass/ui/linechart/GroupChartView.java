/*
 * Shows a card with a title and a vertical stack of line charts, and acts as the PrescriptionView
 * for a LineGraphPresenter it creates. Each graph given to showLineGraph is cached in the
 * presenter by graph type and turned into a new GroupChartItem in the container. The presenter's
 * pending count decides when the card is complete: at zero, the ChartViewListener gets
 * onChartViewReady. rebuildCharts clears the container and replays every cached graph through
 * showLineGraph. The listener has to be set before any graph arrives.
 */
package com.drarato.compass.ui.linechart;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.response.linegraph.ReturnObject;
import com.drarato.compass.ui.patientdetails.requests.GraphType;
import com.drarato.compass.ui.prescription.LineGraphPresenter;
import com.drarato.compass.ui.prescription.PrescriptionView;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupChartView extends CardView implements PrescriptionView {

    private TextView titleView;
    @NonNull
    private List<String> labels = new ArrayList<>();

    private LineGraphPresenter presenter;
    private LinearLayout chartContainer;
    private PageTracker pageTracker;
    /**
     * The item created by the latest showLineGraph call.
     */
    public GroupChartItem chartItem;
    private ChartViewListener chartListener;
    private Context context;
    private View rootView;

    public GroupChartView(Context context, PageTracker pageTracker) {
        super(context);
        this.pageTracker = pageTracker;
        this.context = context;
        inflateLayout(context);
        presenter = new LineGraphPresenter(this, pageTracker, context, ApiEndpoints.RequestFactory.getLineChart(), new SchedulerTransformers());

    }

    @NonNull
    private TextView getTextView() {
        TextView textView =new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.sub_heading_text));
        textView.setTextColor(getContext().getColor(R.color.bright_sky_blue_secondary));
        textView.setTypeface(null, Typeface.NORMAL);
        int pValue = (int)getResources().getDimension(R.dimen.padding_normal);
        int pVrtcl = (int)getResources().getDimension(R.dimen.padding_micro);
        textView.setPadding(pValue,pVrtcl,pValue,pVrtcl);
       return textView;
    }

    private void inflateLayout(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_group_chart, this, true);

        // Set card margins programmatically
        int groupVerticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_normal);
        int groupChartHrzntlMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_micro);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(groupChartHrzntlMargin, groupVerticalMargin, groupChartHrzntlMargin, groupVerticalMargin);
        rootView.setLayoutParams(layoutParams);
        // setElevation takes pixels, so this is 4 px rather than 4 dp.
        setElevation(4);
        titleView = rootView.findViewById(R.id.title_tv);
        chartContainer = rootView.findViewById(R.id.group_chart_container_ll);
    }

    /**
     * Passes the error message to the listener, and reports the view as ready once no graphs are pending.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        if (presenter.getPendingCount() == 0 && chartContainer.getChildCount() > 0) {
            chartListener.onChartViewReady(this);
        }
        // The message is passed on whether or not ready was reported. The listener must be set
        // first, or this throws NullPointerException.
        chartListener.onChartError(errorMessage);

    }

    @Override
    public void showEmptyState() {
        Logger.debug("CommonLineGraphContainer", "ChartDataNotAvailable");
    }

    @Override
    public void showLineGraph(@Nullable ReturnObject lineGraphResponse, int graphType, String labelText) {
        // Null responses and responses without lines are dropped before caching, so they add no
        // chart and never trigger the ready callback.
        if (lineGraphResponse == null || AndroidUtils.isNullOrEmpty(lineGraphResponse.getLines())) {
            return;
        }
        // rebuildCharts replays graphs from this cache.
        presenter.cacheGraph(lineGraphResponse, graphType);

        // One title is shared by every chart in the card, so the last graph shown sets it.
        if (TextUtils.isEmpty(lineGraphResponse.getChartName())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(lineGraphResponse.getChartName());
        }
        chartItem = new GroupChartItem(context);

        // WeightEdwGraph and CalPhosGraph charts are inserted at index 0 and others are appended,
        // so the on-screen order depends on both graph type and arrival order.
        if (graphType == GraphType.WeightEdwGraph.getValue()) {
            chartContainer.addView(chartItem.createItemView(lineGraphResponse, graphType,labelText), 0);
        }else if (graphType == GraphType.CalPhosGraph.getValue()) {
            chartContainer.addView(chartItem.createItemView(lineGraphResponse, graphType,labelText), 0);
        }else{
            chartContainer.addView(chartItem.createItemView(lineGraphResponse, graphType,labelText));
        }
        // Zero pending means no other graph is outstanding, so the card is reported ready; a
        // listener that was never set makes this throw.
        if (presenter.getPendingCount() == 0) {
            chartListener.onChartViewReady(this);
        }

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {
    }

    public void setOnChartViewConstructed(@Nullable ChartViewListener chartViewConstructed) {
        chartListener = chartViewConstructed;
    }

    public interface ChartViewListener {
        void onChartViewReady(GroupChartView chartView);
        void onChartError(String errorMessage);
    }

    /**
     * Does nothing when context is null. The pending count starts at the cache size and drops
     * before each replay, so only the last cached graph sees zero and fires onChartViewReady.
     * labels must hold at least as many entries as the cache, and they are matched in the cache
     * map's iteration order.
     */
    public void rebuildCharts(List<String> refreshLabels) {
        if (context != null) {
            if (labels.isEmpty()) {
                labels = refreshLabels;
            }
            int count = 0;
            chartContainer.removeAllViews();
            presenter.setPendingCount(presenter.getGraphCache().size());
            for (Map.Entry<Integer, ReturnObject> entry : presenter.getGraphCache().entrySet()) {
                presenter.setPendingCount(presenter.getPendingCount() - 1);
                showLineGraph(entry.getValue(), entry.getKey(), labels.get(count));
                count++;
            }
        }
    }
}
