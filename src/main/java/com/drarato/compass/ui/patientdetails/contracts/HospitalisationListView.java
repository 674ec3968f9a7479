/*
 * Request view that, on top of the RequestView callbacks, receives a list of
 * HospitalisationSummary items to display.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary;
import com.drarato.compass.ui.RequestView;

import java.util.List;

public interface HospitalisationListView extends RequestView {

    void showHospitalisations(List<HospitalisationSummary> hospitalisationSummaries);
}
