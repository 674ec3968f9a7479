/*
 * Fetches line-chart data for a patient, a graph type and an episode of care. Each loadLineGraph
 * call reads the current request values, stores them in params, renames the performance trace to a
 * path template, and wraps the API observable with an error mapper for LineGraphResponse.
 * getParams later returns the values the last load used.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.linegraph.LineGraphResponse;
import com.drarato.compass.ui.BaseUseCase;

public class LineGraphLoader extends
        BaseUseCase<LineGraphLoader.LineGraphParams, LineGraphResponse> {
    /**
     * Null until loadLineGraph first runs, then overwritten on each call.
     */
    private LineGraphParams params;

    public LineGraphLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @Nullable
    public io.reactivex.rxjava3.core.Observable<LineGraphResponse> loadLineGraph() {
        params = getRequestValues();

        // The trace name keeps patient and episode as placeholders and fills in only the graph
        // type; for example, type 3 gives /chart/linechart/<patient-id>/3/<episode-of-care-id>.
        getPerformanceTracker().renameTrace(String.format("/chart/linechart/<patient-id>/%s/<episode-of-care-id>", params.getGraphType()));
        return handleObservable(getApi().getLineChart(params.getPatientId(), params.getGraphType(),
                params.getEpisodeId()),
                new ErrorResponseMapper<>(LineGraphResponse.class));

    }

    public LineGraphParams getParams() {
        return params;
    }

    public static final class LineGraphParams implements RequestValues {
        String facilityId;
        String patientId;
        int graphType;
        String episodeId;

        /**
         * The argument order here is patient, graph type, episode, facility; the API call uses
         * patient, graph type and episode, in that order.
         */
        public LineGraphParams(String patientId, int graphType, String episodeId, String facilityId) {
            this.patientId = patientId;
            this.graphType = graphType;
            this.episodeId = episodeId;
            this.facilityId = facilityId;
        }

        private String getEpisodeId() {
            return episodeId;
        }

        private String getPatientId() {
            return patientId;
        }


        public String getFacilityId() {
            return facilityId;
        }

        public int getGraphType() {
            return graphType;
        }

    }
}
