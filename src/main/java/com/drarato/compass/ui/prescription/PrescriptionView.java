/*
 * Adds two callbacks to RequestView: one draws a loaded line graph, the other shows that no graph
 * data came back.
 */
package com.drarato.compass.ui.prescription;

import com.drarato.compass.network.response.linegraph.ReturnObject;
import com.drarato.compass.ui.RequestView;

public interface PrescriptionView extends RequestView {

    void showLineGraph(ReturnObject returnObject, int graphType, String selectedFacilityId);

    void showEmptyState();

}
