/*
 * Loads line-graph data for the prescription screen and passes the result to a PrescriptionView.
 * addGraphRequest stores the parameters on the LineGraphLoader and calls loadLineGraph.
 * loadLineGraph subscribes to the loader's observable, adds the chart request code to the request
 * queue on subscribe, and hides progress when the stream ends. A result goes to onGraphLoaded and
 * a failure to onGraphError; both decrement pendingCount, which callers set through
 * setPendingCount. retryRequest reruns the call with the parameters last stored on the loader.
 * graphCache is a separate map that only cacheGraph fills.
 */
package com.drarato.compass.ui.prescription;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.linegraph.LineGraphResponse;
import com.drarato.compass.network.response.linegraph.ReturnObject;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.requests.LineGraphLoader;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.HashMap;
import java.util.Map;

public class LineGraphPresenter extends RequestPresenter implements RequestPresenter.Listener {

    @Nullable
    private static final String TAG = "com.drarato.compass.ui.prescription.x";

    @NonNull
    private final LineGraphLoader detailsManager;
    private final PrescriptionView view;
    private Map<Integer, ReturnObject> graphCache;
    private int pendingCount;

    public LineGraphPresenter(PrescriptionView view, PageTracker pageTracker, Context context, LineGraphLoader detailsManager, SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);
        this.view = view;
        this.graphCache = new HashMap<>();
        this.detailsManager = detailsManager;
        // Both fields are inherited. The transformer is applied to the graph stream through
        // compose in loadLineGraph.
        this.observableTransformer = config.observableTransformer();
    }

    private void loadLineGraph(int graphType, String selectedFacilityId) {
        // When checkNetwork returns true, no request is made and pendingCount stays as it is.
        if (checkNetwork(view)) return;
        // doOnTerminate runs on both success and error, so progress is hidden either way.
        disposables.add(detailsManager.loadLineGraph()
                .compose(observableTransformer)
                .doOnSubscribe(this::onGraphLoadStart)
                .doOnTerminate(view::hideProgress)
                .subscribe(response -> onGraphLoaded(graphType, selectedFacilityId, response), this::onGraphError));
    }

    private void onGraphLoadStart(Object disposable) throws Throwable {
        // This request code must match the strings in removeFromRequestQueue, handleError and retryRequest,
        // because retryRequest switches on it.
        addToRequestQueue("chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}");
    }

    private void onGraphLoaded(int graphType, String selectedFacilityId, Object response) throws Throwable {
        // Decremented before the view is updated. If pendingCount was set to 3, three finished
        // loads, successful or failed, bring it to 0.
        pendingCount--;
        removeFromRequestQueue("chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}");
        // A null response and a response without a return object both lead to the empty state.
        if (response != null && ((LineGraphResponse) response).getReturnObject() != null) {
            view.showLineGraph(((LineGraphResponse) response).getReturnObject(), graphType, selectedFacilityId);
        } else {
            view.showEmptyState();
        }
    }

    private void onGraphError(Object throwable) throws Throwable {
        pendingCount--;
        // Only a RetrofitException is logged and shown as a message. Every failure still goes to
        // handleError with the chart request code.
        if (throwable instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) throwable);
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) throwable));
        }
        handleError("chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}", (Throwable) throwable);
    }

    public void cacheGraph(@NonNull ReturnObject linegraph, int graphType) {
        // Keyed by graphType, so caching a second graph of the same type replaces the first.
        graphCache.put(graphType, linegraph);
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    @Override
    public void retryRequest(@NonNull String requestCode) {
        switch (requestCode) {
            case "chart/linechart/{patientMasterID}/{TypeID}/{episodeOfCareID}":
                // Takes the graph type and facility stored by the most recent addGraphRequest, so
                // a retry repeats that request.
                loadLineGraph(
                        detailsManager.getParams().getGraphType(),
                        detailsManager.getParams().getFacilityId()
                );
                break;
            // Any other request code is ignored.
            default:
                break;

        }
    }

    public Map<Integer, ReturnObject> getGraphCache() {
        // Returns the presenter's own map, so a caller's changes show up in later reads.
        return graphCache;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void addGraphRequest(String patientId, int graphType, String episodeId, String selectedFacilityId) {
        // The parameters go on the loader first. loadLineGraph calls the loader with no arguments,
        // and retryRequest reads the parameters back from it.
        detailsManager.setRequestValues(new LineGraphLoader.LineGraphParams(patientId, graphType, episodeId, selectedFacilityId));
        loadLineGraph(graphType, selectedFacilityId);
    }
}
